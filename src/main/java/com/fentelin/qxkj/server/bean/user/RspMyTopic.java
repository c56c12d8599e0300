/*
 * Response holding the list of MyTopic entries for the user.
 */
package com.fentelin.qxkj.server.bean.user;

import java.util.LinkedList;

/**
 * MyTopic
 */
public class RspMyTopic {
    public LinkedList<MyTopic> list;
}
