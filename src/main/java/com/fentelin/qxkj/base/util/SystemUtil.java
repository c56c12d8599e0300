package com.fentelin.qxkj.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.server.bean.FirstIssueData;

import java.util.UUID;

/**
 * Device, app version and network facts, read through the application context.
 */
public class SystemUtil {

    /**
     * Stable per device: derived from its ANDROID_ID.
     */
    public static String getDeviceUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }

    /**
     * Logo of the store that carries the first issue of this build; this build has none.
     */
    public static FirstIssueData getFirstIssueData() {
        return null;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static boolean isNetworkConnected() {
        return NetWorkUtils.isNetworkAvailable(XltApplication.getContext());
    }

    public static boolean isWifiConnected() {
        return "wifi".equals(NetWorkUtils.getNetworkTypeName(XltApplication.getContext()));
    }

    private static PackageInfo getPackageInfo() {
        Context context = XltApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
