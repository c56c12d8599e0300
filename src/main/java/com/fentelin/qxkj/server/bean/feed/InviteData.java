/*
 * Holds a single parent invitation code string.
 */
package com.fentelin.qxkj.server.bean.feed;

public class InviteData {

	/**
	 * 家长邀请码，关联两个字段需要，一个是宝宝和家长关系选择，一个填写孩子姓名
	 */
	public String invitation_code;

}
