package com.baidu.autoupdatesdk;

/** Stand-in for Baidu auto-update's UI check callback (see BDAutoUpdateSDK). */
public interface UICheckUpdateCallback {
    void onCheckComplete();
}
