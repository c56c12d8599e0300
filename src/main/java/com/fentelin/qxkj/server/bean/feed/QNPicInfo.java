package com.fentelin.qxkj.server.bean.feed;

/**
 * 七牛 图片信息
 * 
 */
public final class QNPicInfo {
	/**
	 * 高度
	 */
	public int height;
	/**
	 * 相对路径 hash
	 */
	public String key;
	/**
	 * 单位为字节
	 */
	public int size;
	/**
	 * 宽度
	 */
	public int width;
}
