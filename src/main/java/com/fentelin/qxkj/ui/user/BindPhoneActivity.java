/*
 * Collects a phone number and an SMS code and sends them through one of two AccountManager calls,
 * chosen once in onCreate. On success it updates and saves the stored login, then returns
 * RESULT_OK. The code button starts a 60-second countdown, which the send request cancels on error
 * and onDestroy cancels on exit. The skip menu item appears only in the sign-in binding case and
 * ends through the same onBound path with the skipped flag set.
 */
package com.fentelin.qxkj.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.server.bean.RspLogin;

/**
 * Binds or changes the account's phone with an SMS code. A WeChat/QQ sign-in that still needs a
 * phone (AccountManager.isBindRequired) binds through loginWithMobile and may skip, which returns
 * "is_skip". On success the new number is left in AccountManager.rspLogin.member.username.
 */
public class BindPhoneActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final String KEY_PHONE_BOUND = "phone_bound";
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    private CountDownTimer countDown;
    /**
     * Whether a sign-in still needs a phone; it decides both the bind call and whether the skip
     * menu is shown.
     */
    private boolean loginBind;

    public static void start(Activity activity, int requestCode, boolean phoneBound) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra(KEY_PHONE_BOUND, phoneBound);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the field already holds its value while the base class
        // sets the screen up.
        loginBind = AccountManager.isBindRequired();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        codeButton = (Button) findViewById(R.id.tv_verification_code);
        codeButton.setOnClickListener(this);
        findViewById(R.id.btn_bind).setOnClickListener(this);
        // The caller passes whether a phone is already bound; if so, the title reads as a change
        // rather than a first bind.
        if (getIntent().getBooleanExtra(KEY_PHONE_BOUND, false)) {
            setTitleText(getString(R.string.bind_phone_change_title));
        }
    }

    @Override
    protected void onDestroy() {
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final String phone = phoneEdit.getText().toString().trim();
        // Both buttons need an 11-character number first; the bind button also needs a code of at
        // least 4 characters.
        if (phone.length() != 11) {
            showShortToast("请输入正确的手机号");
            return;
        }
        if (v.getId() == R.id.tv_verification_code) {
            requestCode(phone);
        } else if (codeEdit.getText().toString().trim().length() < 4) {
            showShortToast(getString(R.string.mine_text_sms_code_hint));
        } else {
            bind(phone, codeEdit.getText().toString().trim());
        }
    }

    private void requestCode(String phone) {
        // The button is disabled and the countdown started before the request, so repeated taps
        // cannot send again while it runs.
        codeButton.setEnabled(false);
        countDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds: 42,700 ms left reads as 42.
                codeButton.setText(getString(R.string.mine_text_count_down, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resetCodeButton();
            }
        }.start();
        AccountManager.sendSmsCode(phone, 1, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode data, ApiError error) {
                if (error != null) {
                    // A failed send stops the countdown at once and restores the button, so the
                    // user can retry without waiting.
                    countDown.cancel();
                    resetCodeButton();
                    showLongToast(error.getErrorMessage());
                }
            }
        });
    }

    private void resetCodeButton() {
        codeButton.setEnabled(true);
        codeButton.setText(R.string.mine_text_get_sms_code);
    }

    private void bind(final String phone, String code) {
        showProgress(R.string.main_processing);
        if (loginBind) {
            AccountManager.loginWithMobile(phone, code, new ResponseCallback<RspLogin>() {
                @Override
                public void onResponse(RspLogin data, ApiError error) {
                    onBound(phone, error, false);
                }
            });
        } else {
            AccountManager.modifyBindMobile(phone, code, new ResponseCallback<ObjectCode>() {
                @Override
                public void onResponse(ObjectCode data, ApiError error) {
                    onBound(phone, error, false);
                }
            });
        }
    }

    /**
     * Shared end of both bind calls and of skip; the progress shown before each request is
     * dismissed here whatever the outcome.
     */
    private void onBound(String phone, ApiError error, boolean skipped) {
        dismissProgress();
        if (error != null) {
            showShortToast(error.getErrorMessage());
            return;
        }
        if (!skipped) {
            // On a real bind, phone_bind is set to 1 and the login is saved with the new number; a
            // skip writes nothing to the saved login.
            AccountManager.rspLogin.member.username = phone;
            AccountManager.rspLogin.member.phone_bind = 1;
            AccountManager.saveRspLogin(AccountManager.rspLogin);
        }
        Intent intent = new Intent();
        intent.putExtra("is_skip", skipped);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        // skip: the WeChat/QQ account becomes an account of its own, without a phone
        showProgress(R.string.main_processing);
        AccountManager.loginWithMobile("", "", new ResponseCallback<RspLogin>() {
            @Override
            public void onResponse(RspLogin data, ApiError error) {
                onBound(null, error, true);
            }
        });
    }

    @Override
    protected int getMenuRes() {
        return loginBind ? R.menu.menu_skip : 0;
    }

    @Override
    protected int getTitleRes() {
        return R.string.bind_phone_title;
    }
}
