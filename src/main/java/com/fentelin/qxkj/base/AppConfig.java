/*
 * Holds app-wide settings: a channel tag, scaling values for amounts, a debug flag taken from the
 * build config, and the server addresses and domains.
 */
package com.fentelin.qxkj.base;

import com.fentelin.qxkj.BuildConfig;

public class AppConfig {
    public static final String CHANNEL = "offical";
    public static final float AMOUNT_UNIT = 10000.f;
    /**
     * Square of AMOUNT_UNIT: 10000 × 10000 = 100,000,000.
     */
    public static final float HUGE_LIMIT = AMOUNT_UNIT * AMOUNT_UNIT;
    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * These are not final, so other code can reassign them at runtime.
     */
    public static String HOST_URL = "http://www.app-server.example/xt/";
    public static String HOST_DOMAIN = "www.app-server.example/xt/";
    public static String SHOP_URL = "http://www.app-server.example/lsgsc/";
    public static String SHOP_DOMAIN = "www.app-server.example/lsgsc/";
    /** WeChat's sign-in service (code -> token and openid, then the account's profile) */
    public static String WECHAT_API_URL = "https://api.weixin.qq.com/";
}
