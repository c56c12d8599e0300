/*
 * Plain public-field holder for one circle's summary: id, name, description, type, image URL,
 * visibility, daily post count and two int image references, with no logic.
 */
package com.fentelin.qxkj.server.bean.feed;

public class CircleHomeData {
	
	public int attentionType;// 关注类型
	public int attentionResId;// 关注对应显示图片
	public long circleId;// 班级对象信息
	public String circleName;
	public String circleDescription;
	public int circleType;// 班级类型，老师班级创建的班级，学生关注的班级
	public String imageUrl;// 班级添加的图片
	public int circleTitleResId;// 班级id，主要用于记录老师创建班级时的模板类型
	public boolean isPublic;// 班级是否公开
	public int circleDayTopicsNum;// 班级中老师对象当天发的说说数量
}
