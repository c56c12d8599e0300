package com.fentelin.qxkj.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.RspLogin;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.event.FlagHolder;
import com.fentelin.qxkj.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Login entry: leads to the phone login (LoginActivity). After a register or password reset there, the stored
 * credentials log in here. Opened from inside the app (canBack) it just closes on success; opened at launch or
 * after a forced logout it goes on to the main screen.
 */
public class LoginMainActivity extends BaseCompatActivity implements View.OnClickListener {

    private static final int REQUEST_LOGIN = 301;

    private boolean canBack;

    public static void start(Context context, boolean canBack) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        intent.putExtra("can_back", canBack);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        canBack = getIntent().getBooleanExtra("can_back", false);
        findViewById(R.id.tv_login_phone).setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.login_title;
    }

    @Override
    protected int getNavigationIconRes() {
        return canBack ? super.getNavigationIconRes() : 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login_phone) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LOGIN || resultCode != RESULT_OK) {
            return;
        }
        if (data != null && data.getIntExtra("relogin", 0) == 1) {
            showProgress(R.string.login_logining);
            AccountManager.login(false, new ResponseCallback<RspLogin>() {
                @Override
                public void onResponse(RspLogin rspLogin, ApiError error) {
                    dismissProgress();
                    if (error == null) {
                        onLoggedIn();
                    } else {
                        XLTToast.makeText(LoginMainActivity.this, error.getErrorMessage()).show();
                    }
                }
            });
        } else {
            onLoggedIn();
        }
    }

    private void onLoggedIn() {
        EventBus.getDefault().post(new FlagHolder(true));
        if (!canBack) {
            startActivity(new Intent(this, MainActivity.class));
        }
        setResult(RESULT_OK);
        finish();
    }
}
