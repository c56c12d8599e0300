package com.fentelin.qxkj.base.util;

/**
 * Distribution channel this build is published on (sent as appsource).
 */
public class ChannelUtil {

    private static final String CHANNEL = "official";

    public static String getChannel() {
        return CHANNEL;
    }
}
