/*
 * Carries one CustomMessageData in a public field; the constructor stores the reference it gets
 * rather than a copy.
 */
package com.fentelin.qxkj.event;

import com.fentelin.qxkj.server.bean.message.CustomMessageData;

/**
 * messageData事件
 */
public class MessageDataEvent {
    public CustomMessageData messageData;

    public MessageDataEvent(CustomMessageData messageData){
        this.messageData = messageData;
    }
}
