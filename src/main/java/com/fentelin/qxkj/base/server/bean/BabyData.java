/*
 * Baby profile as the server sends it, with birthday in seconds; EMPTY is the shared instance
 * UserInfo.getBaobaodata returns when no baby is listed.
 */
package com.fentelin.qxkj.base.server.bean;

/**
 * 宝宝信息
 */
public class BabyData {

    public static final BabyData EMPTY = new BabyData();

    public long baobaouid;

    public String name;

    /**
     * 生日，单位为秒
     */
    public long birthday;

    public long schoolid;

    public String classname;

    public String resideprovince;

    public String residecity;

    public String residedist;

    public SchoolData schooldata;
}
