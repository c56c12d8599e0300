/*
 * Keeps a CustomMessageData in a private field that only has a getter, so the reference stays the
 * one passed at construction.
 */
package com.fentelin.qxkj.event;

import com.fentelin.qxkj.server.bean.message.CustomMessageData;

public class MessageDataHolder {

	private CustomMessageData messageData;
	public MessageDataHolder(CustomMessageData messageData){
		this.messageData = messageData;
	}
	public CustomMessageData getMessageData(){
		return messageData;
	}
}
