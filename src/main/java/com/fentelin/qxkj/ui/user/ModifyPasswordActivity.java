/*
 * Lets a user reset their password using a phone number, an SMS code and a new password typed
 * twice. Tapping the send-code button checks the number, disables the button and starts a
 * one-second countdown on handler. It then asks AccountManager to send the code; a failed request
 * stops the countdown and re-enables the button. Submitting checks every field, then calls
 * resetPassword with the launch type. On success, TYPE_RESULT_BACK returns RESULT_OK and finishes,
 * while TYPE_RELOGIN starts an automatic login in getProgressDialog. onDestroy removes any queued
 * countdown step.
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

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.server.bean.RspLogin;
import com.fentelin.qxkj.base.util.XLTToast;

public class ModifyPasswordActivity extends BaseCompatActivity implements View.OnClickListener {

    /** 数据返回 */
    public static final int TYPE_RESULT_BACK = 1;

    /** 重新登录 */
    public static final int TYPE_RELOGIN = 2;

    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView sendCodeButton;

    private ImageView eyeIcon;
    private ImageView confirmEyeIcon;

    private boolean passwordVisible = false;
    /**
     * The flag is not applied in onCreate, so the field's first masking comes from the layout. The
     * first tap on the confirm toggle flips this to false and masks the field.
     */
    private boolean confirmPasswordVisible = true;

    /**
     * Created during instantiation, so it posts to the thread that builds the activity. That lets
     * countdownTask change views directly.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before the button comes back; reset to 60 on every successful send-code tap.
     */
    private int countdownSeconds = 60;

    /**
     * Either TYPE_RESULT_BACK or TYPE_RELOGIN. It is sent to resetPassword and decides what
     * happens after a successful reset.
     */
    private int type;
    private String phone;

    /**
     * Puts the "type" and "phone" extras that onCreate reads back. A null or empty phone leaves
     * the number field blank.
     */
    public static void start(Context context, String phone, int type) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * Each run counts down first, then either restores the button at zero or shows the remaining
     * seconds and reposts itself one second later. For example, the first run after a tap shows
     * 59, and the 60th run reaches 0 and restores the label, so the button stays disabled for
     * about 60 seconds.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(R.string.login_get_sms_code);
            } else {
                sendCodeButton.setText(String.format("%d%s", countdownSeconds, getString(R.string.login_count_down)));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int getTitleRes() {
        return R.string.login_modify_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        // A missing extra falls back to TYPE_RELOGIN, so the screen tries an automatic login after
        // success.
        type = getIntent().getIntExtra("type", TYPE_RELOGIN);
        phone = getIntent().getStringExtra("phone");

        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
        sendCodeButton = (TextView) findViewById(R.id.tv_verification_code);
        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        confirmEyeIcon = (ImageView) findViewById(R.id.iv_eye_confirm);

        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.tv_login_next).setOnClickListener(this);
        findViewById(R.id.layout_eye).setOnClickListener(this);
        findViewById(R.id.layout_eye_confirm).setOnClickListener(this);

        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            // Puts the cursor after the prefilled number.
            phoneInput.setSelection(phoneInput.length());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending countdown step so it cannot update the button after the activity is
            // destroyed.
            handler.removeCallbacks(countdownTask);
        }
    }

    @Override
    public void onClick(View view) {
        // Read and trimmed on every click, including the eye toggles, which ignore them. This
        // local phone hides the field, so checks use what is typed now, not the launch extra.
        String phone = phoneInput.getText().toString().trim();
        String smsCode = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tv_verification_code:
                // Only the length is checked; any 11 characters pass.
                if (phone.length() != 11) {
                    XLTToast.makeText(this, R.string.login_error_invalid_phone).show();
                    phoneInput.requestFocus();
                    break;
                }
                // The button is disabled and the countdown started before the request, so repeated
                // taps cannot send again while it is pending. The error branch below undoes both.
                sendCodeButton.setEnabled(false);
                countdownSeconds = 60;
                handler.postDelayed(countdownTask, 1000);

                AccountManager.sendSmsCode(phone, 0, new ResponseCallback() {

                    @Override
                    public void onResponse(Object objectCode, ApiError error) {
                        handleSmsResponse((ObjectCode) objectCode, error);
                    }

                    public void handleSmsResponse(ObjectCode objectCode, ApiError error) {
                        // Success changes nothing, so the countdown keeps running until it ends by
                        // itself.
                        if (error != null) {
                            handler.removeCallbacks(countdownTask);
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(R.string.login_get_sms_code);
                            XLTToast.makeText(ModifyPasswordActivity.this, error.getErrorMessage(), 1).show();
                        }
                    }
                });

                break;
            case R.id.tv_login_next:
                // Checks run in this order and stop at the first failure, focusing that field. The
                // code needs at least 4 characters, and the password must be 6 to 16 characters
                // after trimming and match the trimmed confirmation. For example, "abc12" (5)
                // fails the range check and "abc123" passes.
                if (TextUtils.isEmpty(phone)) {
                    XLTToast.makeText(this, R.string.login_error_empty_phone).show();
                    phoneInput.requestFocus();
                    break;
                }
                if (phone.length() != 11) {
                    XLTToast.makeText(this, R.string.login_error_invalid_phone).show();
                    phoneInput.requestFocus();
                    break;
                }
                if (smsCode.length() < 4) {
                    XLTToast.makeText(this, R.string.login_prompt_sms_code).show();
                    codeInput.requestFocus();
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    XLTToast.makeText(this, R.string.login_error_empty_password).show();
                    passwordInput.requestFocus();
                    break;
                }
                if (password.length() < 6 || password.length() > 16) {
                    XLTToast.makeText(this, R.string.login_error_invalid_password).show();
                    passwordInput.requestFocus();
                    break;
                }
                if (!password.equals(confirmPasswordInput.getText().toString().trim())) {
                    XLTToast.makeText(this, R.string.login_error_different_password).show();
                    confirmPasswordInput.requestFocus();
                    break;
                }

                // The progress shown here is dismissed first in the callback, on success and on
                // error alike.
                hideKeyboard(view);
                showProgress(R.string.main_processing);
                AccountManager.resetPassword(phone, password, smsCode, type, new ResponseCallback() {

                    @Override
                    public void onResponse(Object objectCode, ApiError error) {
                        handlePasswordResponse((ObjectCode) objectCode, error);
                    }

                    public void handlePasswordResponse(ObjectCode objectCode, ApiError error) {
                        dismissProgress();
                        if (error == null) {
                            XLTToast.makeText(ModifyPasswordActivity.this,
                                    R.string.login_modify_password_success).show();
                            // Any other type only shows the success toast and leaves the screen
                            // open.
                            if (type == TYPE_RESULT_BACK) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (type == TYPE_RELOGIN) {
                                getProgressDialog();
                            }
                        } else {
                            // Used when the error has no message of its own.
                            String errStr = "修改失败";
                            if (!TextUtils.isEmpty(error.getErrorMessage())) {
                                errStr = error.getErrorMessage();
                            }
                            XLTToast.makeText(ModifyPasswordActivity.this, errStr).show();
                        }
                    }
                });
                break;
            case R.id.layout_eye:
                // TYPE_CLASS_TEXT alone shows plain text; adding TYPE_TEXT_VARIATION_PASSWORD
                // masks it. The selection call keeps the cursor at the end after the input type
                // changes.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    eyeIcon.setImageResource(R.mipmap.eye_open);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    eyeIcon.setImageResource(R.mipmap.eye_close);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                break;
            case R.id.layout_eye_confirm:
                // Works the same way as the first toggle, on the confirmation field.
                confirmPasswordVisible = !confirmPasswordVisible;
                if (confirmPasswordVisible) {
                    confirmEyeIcon.setImageResource(R.mipmap.eye_open);
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
                } else {
                    confirmEyeIcon.setImageResource(R.mipmap.eye_close);
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a logging-in progress and calls AccountManager.login. Success needs both no error and
     * a non-null response, and then closes the screen. Otherwise it shows the server message or a
     * fallback and calls updateLoginState(true). The progress is dismissed on both paths.
     */
    private void getProgressDialog() {
        showProgress(R.string.login_logining);
        AccountManager.login(false, new ResponseCallback() {

            @Override
            public void onResponse(Object rspLogin, ApiError error) {
                handleAutoLoginResponse((RspLogin) rspLogin, error);
            }

            public void handleAutoLoginResponse(RspLogin rspLogin, ApiError error) {
                if (error == null && rspLogin != null) {
                    finish();
                } else {
                    String errStr = "自动登陆失败";
                    if (error != null && !TextUtils.isEmpty(error.getErrorMessage())) {
                        errStr = error.getErrorMessage();
                    }
                    XLTToast.makeText(ModifyPasswordActivity.this, errStr).show();
                    AccountManager.updateLoginState(true);
                }
                dismissProgress();
            }
        });
    }

}
