/*
 * Carries the circle list endpoint constants and the query fields sent with them. circle_id
 * defaults to 0 and the three int flags default to -1, so a field left untouched differs from an
 * explicit 0.
 */
package com.fentelin.qxkj.server.bean.feed;

/**
 * 获取某个家长的所有的班级/获取某个老师的所有的班级 URL_GET_CIRCLE_LIST
 * API返回：LinkedList<CircleInfo>
 * 
 */
public class CircleList {
	public static final String URL_GET_CIRCLE_LIST = "circle.php?mod=circle&ac=getcircles&cmdcode=20";

	/**
	 * 获取校园圈列表
	 */
	public static final String URL_GET_SCHOOL_CIRCLE = "circle.php?mod=circle&ac=getmyschoolcircles&cmdcode=139";

	public String circle_name;
	public String description;
	public String query_orderby;
	public String query_pager;
	public long circle_id = 0l;
	public long belong_id;
	public long create_uid;
	public int circle_type = -1;
	public int is_public = -1;
	public int is_system = -1;

}
