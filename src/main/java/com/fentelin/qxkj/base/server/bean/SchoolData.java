package com.fentelin.qxkj.base.server.bean;

/**
 * 学校
 */
public class SchoolData {

    public long schoolid;

    public String name;

    /**
     * 审核状态，0 为未审核
     */
    public int flag;

    /**
     * Whether a school list filter shows this entry; screen state only.
     */
    public boolean isShow;
}
