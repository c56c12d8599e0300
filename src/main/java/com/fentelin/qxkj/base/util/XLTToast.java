/*
 * Factory methods that build toasts from text or a string resource, at short or a given duration.
 * All of them go through Toast.makeText and return the toast without showing it.
 */
package com.fentelin.qxkj.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's toasts; callers show them.
 */
public class XLTToast {

    public static Toast makeText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, int resId) {
        return makeText(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
