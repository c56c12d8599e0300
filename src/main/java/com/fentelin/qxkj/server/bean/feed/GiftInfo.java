/*
 * Serializable description of one gift: name, image URL, type and the number of coins it costs. It
 * also holds the list endpoint and the gifttype request key, whose values are GIFT_TYPE_FAMILY or
 * GIFT_TYPE_TEACHER.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.io.Serializable;

/**
 * 获取礼物详情接口：场景:赠送礼物，显示礼物信息
 * 
 * mod=gift&ac=giftinfo&cmdcode=23
 * 
 */
public final class GiftInfo implements Serializable {
	/**
	 * Kept fixed so that stored serialized instances still read back while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -582457752806705419L;

	/**
	 * 获取礼物接口
	 */
	public static final String URL_LIST = "mod=gift&ac=giftinfo&cmdcode=23";

	/**
	 * 礼物类型，用于参数key
	 */
	public static final String KEY_GIFT_TYPE = "gifttype";
	/**
	 * 1 - 家长礼物 2 - 老师礼物
	 */
	public static final int GIFT_TYPE_FAMILY = 1;
	public static final int GIFT_TYPE_TEACHER = 2;

	public String giftname; // 礼物名字
	public String imgurl; // 礼物图片连接
	public int gifttype; // 1 - 家属礼物， 2 - 老师礼物
	public int ldcount; // 表示需要多少宝币
	public int id;
}
