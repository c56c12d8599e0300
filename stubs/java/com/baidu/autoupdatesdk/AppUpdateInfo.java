package com.baidu.autoupdatesdk;

/** Stand-in for Baidu auto-update's update info (see BDAutoUpdateSDK); the app reads no member. */
public class AppUpdateInfo {
}
