/*
 * Holds one row of received gifts: a user id, an image URL and a gift count.
 */
package com.fentelin.qxkj.server.bean.feed;

/**
 * 收到的礼物
 */
public class GiftRecvDetail {
	public long uid;
	public String imgurl;
	public int giftcount;
}
