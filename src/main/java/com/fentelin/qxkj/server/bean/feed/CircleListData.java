/*
 * Adds the viewer's follow state to a BabyCircle entry of the circle list.
 */
package com.fentelin.qxkj.server.bean.feed;

import com.fentelin.qxkj.base.server.bean.BabyCircle;

/**
 * 圈子列表项
 */
public class CircleListData extends BabyCircle {
	/** 关注状态：0 等待审批，1 已关注 */
	public int ext_attent_status;
	public boolean ext_is_attented;
}
