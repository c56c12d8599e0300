/*
 * Response of the activity list, with its items in list.
 */
package com.fentelin.qxkj.server.bean.discovery;

import java.util.List;

/**
 * 活动列表
 */
public class RspAction {
    public List<Action> list;
}
