/*
 * Holds one followed circle, or one member row of a circle; neither getter returns null.
 */
package com.fentelin.qxkj.server.bean.feed;

/**
 * 我关注的圈子，或圈子里的一个成员
 */
public class MineCircle {
	public long circle_member_id;
	/** 2 圈主，1 管理员 */
	public int attention_type;
	public CircleMember ext_member;
	public CircleMember ext_relation;
	public CircleMember ext_browse;
	public CircleListData ext_circle;

	public CircleMember getCircleMember() {
		return ext_member == null ? CircleMember.EMPTY : ext_member;
	}

	public CircleListData getCircleListData() {
		// Unlike getCircleMember, builds a new empty object on each call when ext_circle is null,
		// so changes made to it are not kept.
		return ext_circle == null ? new CircleListData() : ext_circle;
	}
}
