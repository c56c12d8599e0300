package com.fentelin.qxkj.util;

import android.content.Context;

/**
 * Stands in for the push SDK's start-up (registering the user name as its alias): no push
 * service exists in this build, so there is nothing to start.
 */
public class PushUtil {

    public static void start(Context context, String username) {
    }
}
