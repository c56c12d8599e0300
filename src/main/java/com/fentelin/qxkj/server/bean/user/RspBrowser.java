/*
 * Response with a list of browse records and a count value.
 */
package com.fentelin.qxkj.server.bean.user;

import java.util.LinkedList;

/**
 * 足迹相关数据
 */
public class RspBrowser {
    public LinkedList<BrowserData> list;
    public int count;
}
