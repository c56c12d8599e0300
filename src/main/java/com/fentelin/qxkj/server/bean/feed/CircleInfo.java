/*
 * Public snake_case fields hold one circle's record, its counters and nested member and baby data.
 * The only logic is getBabyData, which swaps a null ext_baobao for the shared BabyData.EMPTY.
 */
package com.fentelin.qxkj.server.bean.feed;

import com.fentelin.qxkj.base.server.bean.BabyData;

import java.util.LinkedList;

public class CircleInfo {

	public long circle_id;
	public long belong_id;
	public long create_uid;
	public String circle_name;
	public String topic_table;
	public String circle_bg;

	public String circle_photo; // 班级头像
	public int circle_type; // 班级类型：
							// 老师班级0表示主班，老师班级1表示副班，老师班级2表示混班，班级图文52表示半年档，班级图文53表示毕业档
	public String description; // 班级描述
	public int is_public;
	public String age_group; // 年龄段, 多个用逗号隔开, 0-0岁，1-1岁，2-2岁，3-3岁....
	public int is_system; // 1：系统班级，不可修改，不可删除

	public int members_count;
	public int topics_count;
	public int day_topics_count;

	/**
	 * May be null; unlike ext_baobao, it has no null-safe getter.
	 */
	public LinkedList<MineCircle> ext_attented_members; // 随机四个关注成员头像

	public BabyData ext_baobao;

	public BabyData getBabyData() {
		return ext_baobao == null ? BabyData.EMPTY : ext_baobao;
	}
}
