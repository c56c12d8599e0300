/*
 * Pairs a collected topic with its timestamp and circle name.
 */
package com.fentelin.qxkj.server.bean.feed;

public class CollectFeedsData {
	public long dateline;
	public String circle_name;
	
	public Feeds ext_topic;
	
}
