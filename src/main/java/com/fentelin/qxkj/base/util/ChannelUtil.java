package com.fentelin.qxkj.base.util;

import com.fentelin.qxkj.base.AppConfig;

/**
 * Distribution channel this build is published on (sent as appsource).
 */
public class ChannelUtil {

    public static String getChannel() {
        return AppConfig.CHANNEL;
    }
}
