/*
 * Writes debug and info lines under the one "qxkj" tag; String.valueOf turns a null message into
 * the text "null" instead of passing null to Log.
 */
package com.fentelin.qxkj.base.util;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class AppLogger {
    private static final String TAG = "qxkj";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
