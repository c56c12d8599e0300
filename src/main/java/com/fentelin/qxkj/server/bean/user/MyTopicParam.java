/*
 * Holds only the relative URL for requesting the user's topic list.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * MyTopic
 */
public class MyTopicParam {
    public final static String URL = "my.php?mod=mytopic&cmdcode=61";
}
