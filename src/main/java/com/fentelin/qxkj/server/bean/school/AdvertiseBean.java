package com.fentelin.qxkj.server.bean.school;

/**
 * One banner of an ad slot (same endpoint and fields as the home advertisement).
 */
public class AdvertiseBean {
    public String advPic;
}
