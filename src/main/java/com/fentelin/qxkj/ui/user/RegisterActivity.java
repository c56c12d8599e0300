/*
 * Registers a new account by phone number. Tapping the code button checks the number, disables the
 * button and calls AccountManager.sendSmsCode. It also starts a 60-second countdown in which a
 * Handler reposts countDownTask every second, and a send failure stops the countdown early. The
 * next button validates phone, code and passwords in order, then calls AccountManager.register. On
 * success it returns RESULT_OK to the caller and finishes. Two eye toggles switch each password
 * field between plain and hidden text.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.XLTToast;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Uses plain startActivity, so the RESULT_OK set after registration only reaches callers that
     * launch this screen with startActivityForResult instead.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    // 控件
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView codeTextView;
    private ImageView passwordEyeImage;
    private ImageView confirmEyeImage;

    // 标识密码框的显示状态，true表示明文，false表示密文
    private boolean passwordVisible = false;

    // 标识确认密码框的显示状态，true表示明文，false表示密文
    private boolean confirmVisible = true;

    // 发送验证码倒计时
    private Handler handler = new Handler();
    /**
     * Shared between the click handler, which resets it to 60, and countDownTask, which decrements
     * it on each tick.
     */
    private int countDown = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
        codeTextView = (TextView) findViewById(R.id.tv_verification_code);
        passwordEyeImage = (ImageView) findViewById(R.id.iv_eye);
        confirmEyeImage = (ImageView) findViewById(R.id.iv_eye_confirm);

        codeTextView.setOnClickListener(this);
        findViewById(R.id.tv_login_next).setOnClickListener(this);
        findViewById(R.id.layout_eye).setOnClickListener(this);
        findViewById(R.id.layout_eye_confirm).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Removes any pending tick so countDownTask does not touch the views after the
            // activity is destroyed.
            handler.removeCallbacks(countDownTask);
        }
    }

    @Override
    public void onClick(View v) {
        // All three values are read and trimmed on every click, whichever view was tapped, so
        // leading or trailing spaces in the password are dropped.
        String phoneNumber = phoneEdit.getText().toString().trim();
        String confirmCode = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        switch (v.getId()) {
        case R.id.tv_verification_code:
            // Only the length is checked here: exactly 11 characters, with no check that they are
            // digits.
            if (phoneNumber.length() != 11) {
                XLTToast.makeText(this, R.string.login_error_invalid_phone).show();
                phoneEdit.requestFocus();
                break;
            }
            // 发送出去验证码
            codeTextView.setEnabled(false);
            countDown = 60;
            // The first tick comes one second later, so the text runs from 59 down to 1 before the
            // button is re-enabled.
            handler.postDelayed(countDownTask, 1000);
            // Success needs no handling, because the countdown is already running; only an error
            // is acted on.
            AccountManager.sendSmsCode(phoneNumber, 1, new ResponseCallback<ObjectCode>() {

                @Override
                public void onResponse(ObjectCode result, ApiError error) {
                    handleSmsResult(result, error);
                }

                public void handleSmsResult(ObjectCode result, ApiError error) {
                    if (error != null) {
                        // On error, the countdown is cancelled and the button restored at once
                        // instead of waiting out the remaining seconds.
                        handler.removeCallbacks(countDownTask);
                        codeTextView.setEnabled(true);
                        codeTextView.setText(R.string.login_get_sms_code);
                        XLTToast.makeText(RegisterActivity.this, error.getErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            break;
        case R.id.tv_login_next:
            // Checks run in a fixed order, and the first failure shows its message, focuses the
            // field and stops. For example, an empty phone reports the empty message rather than
            // the invalid-length one.
            if (TextUtils.isEmpty(phoneNumber)) {
                XLTToast.makeText(this, R.string.login_error_empty_phone).show();
                phoneEdit.requestFocus();
                break;
            }
            if (phoneNumber.length() != 11) {
                XLTToast.makeText(this, R.string.login_error_invalid_phone).show();
                phoneEdit.requestFocus();
                break;
            }
            // The code needs at least 4 characters; no upper limit is checked.
            if (confirmCode.length() < 4) {
                XLTToast.makeText(this, R.string.login_prompt_sms_code).show();
                codeEdit.requestFocus();
                break;
            }
            if (TextUtils.isEmpty(password)) {
                XLTToast.makeText(this, R.string.login_error_empty_password).show();
                passwordEdit.requestFocus();
                break;
            }
            // Password length must be 6 to 16 inclusive after trimming: 5 characters fail, 16
            // pass.
            if (password.length() < 6 || password.length() > 16) {
                XLTToast.makeText(this, R.string.login_error_invalid_password).show();
                passwordEdit.requestFocus();
                break;
            }

            // The confirmation is trimmed the same way before comparing, so "abc123 " and "abc123"
            // match.
            if (!password.equals(confirmPasswordEdit.getText().toString().trim())) {
                XLTToast.makeText(this, R.string.login_error_different_password).show();
                confirmPasswordEdit.requestFocus();
                break;
            }
            hideKeyboard(v);
            // 注册
            showProgress(R.string.main_processing);
            AccountManager.register(phoneNumber, password, confirmCode,
                    new ResponseCallback<ObjectCode>() {

                        @Override
                        public void onResponse(ObjectCode result, ApiError error) {
                            handleRegisterResult(result, error);
                        }

                        public void handleRegisterResult(ObjectCode result, ApiError error) {
                            // The progress dialog is dismissed on both outcomes before the result
                            // is handled.
                            dismissProgress();
                            if (error == null) {
                                Intent returnIntent = new Intent();
                                // The returned Intent carries no extras; RESULT_OK alone tells the
                                // caller that registration succeeded.
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            } else {
                                XLTToast.makeText(RegisterActivity.this, error.getErrorMessage())
                                        .show();
                            }

                        }
                    });
            break;
        case R.id.layout_eye:
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                passwordEyeImage.setImageResource(R.mipmap.eye_open);
                // TYPE_CLASS_TEXT alone shows the characters, while adding
                // TYPE_TEXT_VARIATION_PASSWORD masks them. After each switch, setSelection puts
                // the cursor at the end of the text.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordEdit.setSelection(passwordEdit.getText().length());
            } else {
                passwordEyeImage.setImageResource(R.mipmap.eye_close);
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
            break;

        case R.id.layout_eye_confirm:
            confirmVisible = !confirmVisible;
            if (confirmVisible) {
                confirmEyeImage.setImageResource(R.mipmap.eye_open);
                confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
            } else {
                confirmEyeImage.setImageResource(R.mipmap.eye_close);
                confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Each run takes one second off countDown. From 60, the first run shows "59" followed by the
     * login_count_down text and reposts itself. The run that reaches 0 re-enables the button and
     * stops reposting.
     */
    Runnable countDownTask = new Runnable() {

        @Override
        public void run() {
            countDown--;
            if (countDown <= 0) {
                codeTextView.setEnabled(true);
                codeTextView.setText(R.string.login_get_sms_code);
            } else {
                codeTextView.setText(String.format("%d%s", countDown,
                        getString(R.string.login_count_down)));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int getTitleRes() {
        return R.string.register;
    }

}
