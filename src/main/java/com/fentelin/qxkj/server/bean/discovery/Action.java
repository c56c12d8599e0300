/*
 * Holds one activity item as parsed from the activity list response.
 */
package com.fentelin.qxkj.server.bean.discovery;

/**
 * 一项活动
 */
public class Action {
    public long blogid;
    public int type;
    public String subject;
    public String describe;
    public String attachment;
    public long dateline;
}
