/*
 * Routes three kinds of login to one outcome. Phone login runs LoginActivity for a result. WeChat
 * answers through a ThirdPartyLoginEvent on EventBus, and QQ answers through a LoginHelper
 * callback; both go through loginThirdParty into AccountManager.login with the shared
 * loginCallback. That callback either opens the phone binding screen or calls onLoggedIn.
 * onActivityResult first forwards every result to the Tencent SDK, then handles the bind and
 * phone-login request codes. The EventBus registration made in onCreate is undone in onDestroy.
 */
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
import com.fentelin.qxkj.event.ThirdPartyLoginEvent;
import com.fentelin.qxkj.ui.MainActivity;
import com.fentelin.qxkj.wxapi.LoginHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login entry: leads to the phone login (LoginActivity), or signs in with WeChat or QQ (LoginHelper). After a
 * register or password reset there, the stored credentials log in here; a WeChat or QQ account that has no phone yet
 * is bound to one (BindPhoneActivity). Opened from inside the app (canBack) it just closes on success; opened at launch or
 * after a forced logout it goes on to the main screen.
 */
public class LoginMainActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * These request codes let onActivityResult tell a returning phone login from a returning phone
     * binding.
     */
    private static final int REQUEST_LOGIN = 301;
    private static final int REQUEST_BIND = 302;

    /**
     * Read once from the "can_back" extra; false removes the base navigation icon and makes
     * onLoggedIn open MainActivity before closing.
     */
    private boolean canBack;

    public static void start(Context context, boolean canBack) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        intent.putExtra("can_back", canBack);
        // A non-Activity context has no task for the new screen to join, so NEW_TASK is added only
        // in that case.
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
        findViewById(R.id.tv_login_wechat).setOnClickListener(this);
        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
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
        switch (v.getId()) {
            case R.id.tv_login_phone:
                startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
                break;
            case R.id.tv_login_wechat:
                // WeChat answers with a ThirdPartyLoginEvent.
                LoginHelper.getInstance(this, LoginHelper.TYPE_WECHAT).login(null);
                break;
            case R.id.tv_login_qq:
                LoginHelper.getInstance(this, LoginHelper.TYPE_QQ).login(new ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean success, ApiError error) {
                        if (success) {
                            // On QQ success the ApiError argument carries a JSON string with
                            // openid and access_token instead of an error; it is sent as auth type
                            // 2 with empty nickname and avatar.
                            JsonObject params = JsonParser.parseString(error.getErrorMessage()).getAsJsonObject();
                            loginThirdParty(2, params.get("openid").getAsString(), "", "",
                                    params.get("access_token").getAsString());
                        } else if (error != null) {
                            XLTToast.makeText(LoginMainActivity.this, error.getErrorMessage()).show();
                        }
                    }
                });
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThirdPartyLoginEvent event) {
        if (event.success) {
            loginThirdParty(event.type, event.openId, event.nickname, event.avatarUrl, event.accessToken);
        } else {
            XLTToast.makeText(this, event.message).show();
        }
    }

    private void loginThirdParty(int authType, String openid, String nickname, String avatarUrl, String token) {
        showProgress(R.string.login_logining);
        AccountManager.login(authType, openid, nickname, avatarUrl, token, loginCallback);
    }

    private final ResponseCallback<RspLogin> loginCallback = new ResponseCallback<RspLogin>() {
        @Override
        public void onResponse(RspLogin rspLogin, ApiError error) {
            dismissProgress();
            // A successful login that still needs a phone opens the bind screen with REQUEST_BIND;
            // onLoggedIn then waits until that screen returns RESULT_OK.
            if (error == null && AccountManager.isBindRequired()) {
                BindPhoneActivity.start(LoginMainActivity.this, REQUEST_BIND, false);
            } else if (error == null) {
                onLoggedIn();
            } else {
                XLTToast.makeText(LoginMainActivity.this, error.getErrorMessage()).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forward comes before any request-code check, so QQ SDK results, which arrive under
        // the SDK's own request codes, reach the QQ listener.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                LoginHelper.getInstance(this, LoginHelper.TYPE_QQ).getListener());
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            onLoggedIn();
        }
        if (requestCode != REQUEST_LOGIN || resultCode != RESULT_OK) {
            return;
        }
        // A "relogin" value of 1 logs in again through loginCallback, so the bind check also
        // applies to that login; any other OK result counts as already logged in.
        if (data != null && data.getIntExtra("relogin", 0) == 1) {
            showProgress(R.string.login_logining);
            AccountManager.login(false, loginCallback);
        } else {
            onLoggedIn();
        }
    }

    private void onLoggedIn() {
        // FlagHolder(true) is posted before finishing so subscribers elsewhere learn of the login;
        // RESULT_OK informs a caller that started this screen for a result.
        EventBus.getDefault().post(new FlagHolder(true));
        if (!canBack) {
            startActivity(new Intent(this, MainActivity.class));
        }
        setResult(RESULT_OK);
        finish();
    }
}
