package com.baidu.autoupdatesdk;

import android.content.Context;

/**
 * Stand-in for Baidu's auto-update SDK (not served by any registry): the members the app calls. There is never
 * a newer version: the UI check completes at once, the CP check answers with no update info.
 */
public class BDAutoUpdateSDK {

    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }

    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        callback.onCheckUpdateCallback(null, null);
    }
}
