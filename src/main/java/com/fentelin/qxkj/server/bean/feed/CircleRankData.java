/*
 * Per-member statistics row for one circle and day: rank order, counts and contribution value.
 * getCircleMember returns CircleMember.EMPTY when ext_member is null, so callers need no null
 * check.
 */
package com.fentelin.qxkj.server.bean.feed;

public class CircleRankData {

	public long statistics_id;
	public long circle_id;
	public long uid;
	public String statistic_day;
	public int statistics_order;

	public int topics_count;
	public int essences_count;
	public int like_count; // 赞的数量
	public int comments_count; // 评论数量
	public int contribution_value; // 贡献值

	public CircleMember ext_member;
	public String realname;

	public CircleMember getCircleMember() {
		return ext_member == null ? CircleMember.EMPTY : ext_member;
	}
}
