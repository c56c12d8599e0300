package com.xlt.library;

import android.content.Context;

/**
 * Stand-in for the plugin loader of the maker's library (com.xlt.library, not served by any registry):
 * the members WelcomeActivity calls. Initialising succeeds at once, on the caller's thread.
 */
public class PluginManager {

    public interface InitCallback {
        void onSuccess();

        void onFailure();
    }

    private static final PluginManager INSTANCE = new PluginManager();

    private boolean initialized;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized(Context context) {
        return initialized;
    }

    public void init(Context context, InitCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
