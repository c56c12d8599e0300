/*
 * Static launch-time checks, each returning true when the caller may go on and false when it has
 * started something else instead. checkSplashGuide shows the splash dialog on first use and also
 * requests home advertisements. checkLogin either sends the user to the login screen and finishes
 * the caller, or starts a background login and reports its result through the callback.
 * checkHomeAdvertisement may show a cached advertisement dialog, and checkUserInfo2 opens the
 * profile-completion screen for a result. Only checkUserInfo2 uses its reqCode argument.
 */
package com.fentelin.qxkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.RspLogin;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.server.bean.operation.HomeAdvertisement;
import com.fentelin.qxkj.ui.user.LoginMainActivity;
import com.fentelin.qxkj.ui.user.PerfectPersonalInfoActivity;
import com.fentelin.qxkj.util.CacheManager;
import com.fentelin.qxkj.util.UIHelper;
import com.fentelin.qxkj.widget.HomeAdvertisementDialog;
import com.fentelin.qxkj.widget.SplashDialog;

import java.util.LinkedList;

public class LaunchChecker {

    public static boolean checkSplashGuide(AppCompatActivity activity, int reqCode) {
        boolean done = true;
        if (Preference.getInstance().isNeedGuide("splash")) {
            UIHelper.showDialog(activity, SplashDialog.newInstance(), "SplashDialog");

            // The guide is recorded as done as soon as the dialog is shown, not when it is closed,
            // so later calls return true.
            Preference.getInstance().setGuideDone("splash");
            HomeAdvertisementDialog.getHomeAdvertisement(1);
            done = false;
        }
        return done;
    }

    public static boolean checkLogin(final AppCompatActivity activity, int reqCode, final ResponseCallback<Boolean> callback) {
        boolean loggedIn = true;
        // Both branches below return false; in the background-login branch, the real answer
        // arrives later through callback.
        if (AccountManager.isNeedLogin()) {
            loggedIn = false;
            if (AccountManager.isLoginRequired()) {
                // On this path the login screen replaces the caller, and callback is never
                // invoked.
                LoginMainActivity.start(activity, false);
                activity.finish();
            } else {
                AccountManager.login(true, new ResponseCallback<RspLogin>() {
                    @Override
                    public void onResponse(RspLogin response, ApiError error) {
                        if (callback != null) {
                            // Success is judged by asking AccountManager again after the login,
                            // not from response; error is passed on only on failure.
                            if (!AccountManager.isNeedLogin()) {
                                callback.onResponse(true, null);
                            } else {
                                callback.onResponse(false, error);
                            }
                        }
                    }
                });
            }
        }
        return loggedIn;
    }

    /**
     * 检查首页广告
     */
    public static boolean checkHomeAdvertisement(AppCompatActivity activity) {
        boolean loggedIn = true;
        // The first ever call only records the flag and shows nothing, so the advertisement can
        // appear from the second launch on.
        if (Preference.getInstance().isNeedGuide("homead")) {
            Preference.getInstance().setGuideDone("homead");
        } else {
            LinkedList<HomeAdvertisement> homeAdvertisement = CacheManager.getInstance().getHomeAdvertisement();
            if (homeAdvertisement != null && homeAdvertisement.size() != 0 && homeAdvertisement.get(0) != null && homeAdvertisement.get(0).id != 0) {
                // A set forceLogin suppresses the dialog once and is then cleared, so the next
                // call can show it.
                if (AccountManager.forceLogin) {
                    AccountManager.forceLogin = false;
                } else if (!activity.isFinishing()) {
                    UIHelper.showDialogAllowingStateLoss(activity, HomeAdvertisementDialog.newInstance(), "HomeAdvertisementDialog");
                    // Here false means only that the dialog was shown, not anything about login.
                    loggedIn = false;
                }
            }
        }
        return loggedIn;
    }

    /**
     * When the stored user info fails its check, this starts the profile screen with reqCode, and
     * the caller gets the outcome in onActivityResult.
     */
    public static boolean checkUserInfo2(Activity activity, int reqCode) {
        boolean infoReady = true;
        if (!AccountManager.getUserInfo2().checkUserInfo()) {
            Intent intent = new Intent(activity, PerfectPersonalInfoActivity.class);
            activity.startActivityForResult(intent, reqCode);
            infoReady = false;
        }
        return infoReady;
    }
}
