/*
 * Sets up the app on top of the base class's startup. It registers a login listener: a login
 * resets the shared cache, and a logout sends the user back to the login screen.
 */
package com.fentelin.qxkj;

import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.ui.WelcomeActivity;
import com.fentelin.qxkj.util.CacheManager;

public class LsgApplication extends XltApplication {

    @Override
    public void onCreate() {
        // Runs first so the base setup is done before the listener is registered.
        super.onCreate();
        AccountManager.setLoginListener(new AccountManager.LoginListener() {

            @Override
            public void onLogin() {
                CacheManager.getInstance().reset();
            }

            @Override
            public void onLogout() {
                WelcomeActivity.relaunchLogin();
            }
        });
    }
    
}
