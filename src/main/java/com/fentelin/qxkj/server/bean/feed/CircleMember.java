/*
 * Member profile record with the two group id constants. EMPTY is the fallback that CircleRankData
 * and CommentInfo return for a missing member.
 */
package com.fentelin.qxkj.server.bean.feed;

public class CircleMember {
	/** 身份id-家长 */
	public final static int GROUP_PARENT = 21;
	/** 身份id-老师 */
	public final static int GROUP_TEACHER = 22;
	
	/**
	 * Not final and its fields are public, so a write to it shows up in every getter that falls
	 * back to it.
	 */
	public static CircleMember EMPTY = new CircleMember();

	public String avatar;
	public String realname;
	public String gxname;
	public int gxid;

	public long uid;
	public long create_time;
	public int browse_count; // 查看说说次数
	public int groupid;
}
