package com.baidu.autoupdatesdk;

/** Stand-in for Baidu auto-update's check callback (see BDAutoUpdateSDK). */
public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo updateInfo, AppUpdateInfoForInstall installInfo);
}
