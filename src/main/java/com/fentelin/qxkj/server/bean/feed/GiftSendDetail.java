/*
 * Names one gift to send, its id and how many to send. The constructor sets all three public
 * fields.
 */
package com.fentelin.qxkj.server.bean.feed;

public final class GiftSendDetail {
	/** 礼物名称 */
	public String giftname;
	/** 礼物id */
	public int giftid;
	/** 表示礼物赠送个数,默认从1开始赠送 */
	public int giftcount;

	public GiftSendDetail(String name, int id, int count) {
		this.giftname = name;
		this.giftid = id;
		this.giftcount = count;
	}
}
