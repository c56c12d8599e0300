/*
 * Gates an operation on login: it reads the cached account's uid and, when no user is logged in,
 * performs one chosen prompt and reports that login is still required.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;

import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.XLTToast;

/**
 * 登录守护
 *
 */
public class LoginGuard {
    public static final int ACTION_NONE = 0;
    public static final int ACTION_LOGIN_PAGE = 1;
    public static final int ACTION_LOGIN_DIALOG = 1 << 1;
    /**
     * Matched by exact value in the switch, so 3 shows only the toast and does not also trigger
     * the page and dialog actions whose bits it shares.
     */
    public static final int ACTION_TOAST = 3;

    public static boolean requireLogin(int action,Context context){
        // A uid of zero or below counts as logged out and makes the method return true whatever
        // the action; ACTION_NONE and unknown codes fall to the default branch and only return.
        if(AccountManager.getUserInfo2().uid<=0){
            switch (action){
                case ACTION_LOGIN_PAGE:
                    LoginMainActivity.start( context ,true);
                    break;
                case ACTION_LOGIN_DIALOG:
                    AccountManager.updateLoginState(true);
                    break;
                case ACTION_TOAST:
                    XLTToast.makeText(XltApplication.getContext(),"请登录").show();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }
}
