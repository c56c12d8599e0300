/*
 * Collects a phone number and password, checks them locally, and logs in through AccountManager,
 * finishing with RESULT_OK when no error comes back. Login starts from the login button or from
 * the keyboard action on the password field, and both reach getProgressDialog. The register and
 * forgot-password screens are started for a result; when either returns RESULT_OK, this screen
 * also finishes with RESULT_OK plus a relogin extra. The eye button switches the password between
 * shown and masked.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.RspLogin;
import com.fentelin.qxkj.base.util.XLTToast;

/**
 * Description:登录
 */
public class LoginActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult matches; any other request code is ignored there.
     */
    private static final int REQUEST_REGISTER = 302;
    private static final int REQUEST_FORGET_PASSWORD = 303;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView eyeIcon;
    /**
     * Flipped on each eye tap; false means the field uses the password variation.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Fires for the custom login action id and for IME_NULL, which a hardware Enter
                // key reports; returning true marks the action as handled, and any other action
                // gets default handling.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    getProgressDialog();
                    ret = true;
                }
                return ret;
            }
        });

        findViewById(R.id.layout_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.layout_eye).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void getProgressDialog() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // Checks run in order and stop at the first failure, which gets a toast and takes focus:
        // empty phone, then empty password, then a length outside 6 to 16. So 5 characters fail
        // and 16 pass.
        if (TextUtils.isEmpty(phone)) {
            XLTToast.makeText(this, R.string.login_error_empty_phone).show();
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            XLTToast.makeText(this, R.string.login_error_empty_password).show();
            passwordEdit.requestFocus();
        } else if (password.length() < 6 || password.length() > 16) {
            XLTToast.makeText(this, R.string.login_error_invalid_password).show();
            passwordEdit.requestFocus();
        } else {
            // The keyboard is hidden and a progress dialog shown before the request goes out.
            hideKeyboard(phoneEdit);
            showProgress(R.string.login_logining);
            AccountManager.login(phone, password, new ResponseCallback<RspLogin>() {
                @Override
                public void onResponse(RspLogin data, ApiError error) {
                    // Dismissed before branching, so the dialog closes on both success and
                    // failure.
                    dismissProgress();
                    // Success is judged only by the lack of an error; the returned data is not
                    // read. The result intent carries no extras, unlike the relogin case in
                    // onActivityResult.
                    if (error == null) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (!TextUtils.isEmpty(error.getErrorMessage())) {
                        XLTToast.makeText(LoginActivity.this, error.getErrorMessage()).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_eye:
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    eyeIcon.setImageResource(R.mipmap.eye_open);
                    // Plain TYPE_CLASS_TEXT shows the characters; adding
                    // TYPE_TEXT_VARIATION_PASSWORD masks them.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The cursor is placed back at the end of the text after each switch.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else {
                    eyeIcon.setImageResource(R.mipmap.eye_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
            case R.id.layout_login:
                hideKeyboard(v);
                getProgressDialog();
                break;
            case R.id.tv_forget_password:
                hideKeyboard(v);
                Intent intent1 = new Intent(this, ModifyPasswordActivity.class);
                intent1.putExtra("type", 1);
                // Started for a result so that a successful reset can also close this screen,
                // through onActivityResult.
                startActivityForResult(intent1, REQUEST_FORGET_PASSWORD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REGISTER:
            case REQUEST_FORGET_PASSWORD:
                // A cancelled or failed return leaves this screen open; RESULT_OK passes relogin=1
                // up to whoever started this activity.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("relogin", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.login_phone;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_user_login;
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_login_register:
                // The register flow comes back through onActivityResult under REQUEST_REGISTER.
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
        }
    }

}
