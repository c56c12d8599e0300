package com.fentelin.qxkj.server.bean.operation;

/**
 * 获取主页广告接口
 */
public class HomeAdvertisement {

    /**
     * 广告ID
     */
    public int id;
    /**
     * 图片URL地址
     */
    public String advPic;
    /**
     * 跳转URL
     */
    public String advUrl;

    /**
     * 1为孕期，2为小时，3为日，4为标题，5为标题和时间
     * "oModel": "多传问号冒号后面的参数"
     */
    public int oMode;

    /**
     * 显示时间，单位为秒
     */
    public int showTime;
}
