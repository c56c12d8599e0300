/*
 * Response holding the counts of new activities and new messages.
 */
package com.fentelin.qxkj.server.bean.discovery;

/**
 * 新活动数和新消息数
 */
public class RspDiscoverNumType {
    public int actionnum;
    public int messagenum;
}
