/*
 * Response of the message list, with its rows in arr.
 */
package com.fentelin.qxkj.server.bean.message;

import java.util.List;

/**
 * 消息列表
 */
public class RspMsgList {
    private List<MsgData> arr;

    public List<MsgData> getArr() {
        return arr;
    }
}
