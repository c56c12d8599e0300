/*
 * Response to posting a topic, carrying the tid, localid and guid values.
 */
package com.fentelin.qxkj.server.bean.feed;

/**
 * 发微博
 */
public class RspPostFeeds
{
  public long tid;

  public long localid;

  public String guid;
}
