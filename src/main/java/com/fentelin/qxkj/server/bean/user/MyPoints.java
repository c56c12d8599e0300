/*
 * One points record: the amount as text, a timestamp, a flag, a description and status fields.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * MyPoints
 */
public class MyPoints {
    public String points;
    public long dateline;
    public int flag;
    public String desc;
    public String pid;
    public String logisticsstatus;
}
