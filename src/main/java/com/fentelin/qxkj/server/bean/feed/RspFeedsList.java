/*
 * Response with a list of topics, a record count and a second list held in cache.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.util.LinkedList;

/**
 * 话题列表
 */
public class RspFeedsList
{

  /**
   * 话题信息列表
   */
  public LinkedList<Feeds> list;

  /**
   * 记录条数
   */
  public int count;
  
  public LinkedList<Feeds> cache;
}
