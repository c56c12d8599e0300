/*
 * One of the user's topics as returned by the server; every field is a String except ctime, which
 * is a long.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * MyTopic
 */
public class MyTopic {
    public String tid;
    public String title;
    public long ctime;
    public String isopen;
    public String curl;
    public String cid;
    public String cname;
    public String ptime;
    public String browsecount;
    public String commentcount;
    public String likecount;
    public String isessence;
    public String attachinfo;// 帖子图片附件ID
}
