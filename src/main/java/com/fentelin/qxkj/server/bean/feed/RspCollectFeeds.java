/*
 * Response holding collected feed entries together with their count.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.util.LinkedList;

public class RspCollectFeeds
{

  /** 收藏信息 */
  public LinkedList<CollectFeedsData> list;

  public int count;
}
