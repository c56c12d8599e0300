package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Bugly's crash reporter (com.tencent.bugly:crashreport). The real 4.1.9.3 initialises under
 * Robolectric, but its init starts a thread that reports to Bugly's servers on the Internet, which this host
 * must not reach; so the app's one call comes here and does nothing.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
