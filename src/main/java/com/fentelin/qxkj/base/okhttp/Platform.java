/*
 * Gives one shared Platform whose executor posts work to the Android main looper, so OkHttp
 * callbacks can touch views; execute is a shortcut to that same executor.
 */
package com.fentelin.qxkj.base.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the HTTP callbacks on the main thread.
 */
public class Platform {

    private static final Platform PLATFORM = new Platform();

    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // A new Handler is made for each call, but every one posts to the same main queue, so
            // runnables run in the order they were posted.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    };

    public static Platform get() {
        return PLATFORM;
    }

    public Executor defaultCallbackExecutor() {
        return mainThreadExecutor;
    }

    public void execute(Runnable runnable) {
        defaultCallbackExecutor().execute(runnable);
    }
}
