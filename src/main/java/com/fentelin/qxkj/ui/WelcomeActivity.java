/*
 * Launch screen that prepares plugins, then runs the splash and login checks and opens the main
 * screen. onCreate requests home advertisements and calls checkPlugins, which initialises plugins
 * if needed and goes on to checkGuidesAndLogin whether initialisation succeeds or fails.
 * checkGuidesAndLogin goes to MainActivity only when both checks pass in the same call. Otherwise
 * the flow resumes from a click, an activity result, or loginCallback, which opens the main screen
 * after a background login whatever its outcome. relaunchLogin finishes all activities and starts
 * the login screen in a new task.
 */
package com.fentelin.qxkj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.ui.user.LoginMainActivity;
import com.fentelin.qxkj.widget.HomeAdvertisementDialog;
import com.xlt.library.PluginManager;

public class WelcomeActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult; the splash and login checks are passed codes but
     * do not use them.
     */
    private static final int REQUEST_LOGIN = 105;
    private static final int REQUEST_SPLASH_GUIDE = 106;
    private static final int REQUEST_RELOGIN = 107;

    /**
     * Finishes every tracked activity and starts the login screen from the application context,
     * which is why it needs the new-task flag, while clear-task empties that task.
     */
    public static void relaunchLogin() {
        Intent intent = new Intent(XltApplication.getContext(), LoginMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        XltApplication.getInstance().finishAllActivities();
        XltApplication.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        HomeAdvertisementDialog.getHomeAdvertisement(1);
        checkPlugins();
    }

    private void checkPlugins() {
        // Plugins are initialised only when not already done; success and failure both continue to
        // the checks.
        if (!PluginManager.getInstance().isInitialized(this)) {
            initPlugins(new PluginManager.InitCallback() {
                @Override
                public void onSuccess() {
                    checkGuidesAndLogin();
                }

                @Override
                public void onFailure() {
                    checkGuidesAndLogin();
                }
            });
        } else {
            checkGuidesAndLogin();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void checkGuidesAndLogin() {
        // && short-circuits, so the login check runs only after the splash check passes; on first
        // launch the flow stops at the splash dialog until a click or result calls this again.
        if (LaunchChecker.checkSplashGuide(this, REQUEST_SPLASH_GUIDE) && LaunchChecker.checkLogin(this, REQUEST_LOGIN, loginCallback)) {
            goToMain();
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks on the splash entry or on the advertisement image rerun the checks.
        switch (v.getId()) {
            case R.id.splash_in:
            case R.id.iv_advertisement:
                checkGuidesAndLogin();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
            case REQUEST_RELOGIN:
                // On success both checks run again; any other result opens the login screen and
                // closes this one.
                if (resultCode == RESULT_OK) {
                    checkGuidesAndLogin();
                } else {
                    startActivity(new Intent(this, LoginMainActivity.class));
                    finish();
                }
                break;
            case REQUEST_SPLASH_GUIDE:
                checkGuidesAndLogin();
                break;
        }
    }

    /**
     * Called after the background login that checkLogin starts; it shows any error message but
     * goes to MainActivity either way, so a failed login still opens the main screen.
     */
    private ResponseCallback<Boolean> loginCallback = new ResponseCallback<Boolean>() {
        @Override
        public void onResponse(Boolean response, ApiError error) {
            if (error != null) {
                XLTToast.makeText(XltApplication.getContext(), error.getErrorMessage()).show();
            }
            goToMain();
        }
    };

    private void initPlugins(final PluginManager.InitCallback callback) {
        // Wraps the caller's callback: success logs, forwards and dismisses progress, while
        // failure shows a toast and forwards; a null callback is allowed.
        PluginManager.getInstance().init(this, new PluginManager.InitCallback() {

            @Override
            public void onSuccess() {
                AppLogger.d("初始化插件成功");
                if (callback != null) {
                    callback.onSuccess();
                }
                dismissProgress();
            }

            @Override
            public void onFailure() {
                showShortToast("初始化失败");
                if (callback != null) {
                    callback.onFailure();
                }
            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; nothing here reads it again.
        setIntent(intent);
    }
}
