/*
 * Request body for sharing topic tid, with the text in content, to every circle id listed in
 * circle_ids, posted to URL.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.util.ArrayList;

/**
 * 好友分享到圈子
 */
public class ReqSocialCircle
{
  public static final String URL = "topic.php?mod=sharetopictocircle&cmdcode=124";

  public long tid;
  public String content;
  public ArrayList<Long> circle_ids;

  public ReqSocialCircle(long tid, String content, ArrayList<Long> circle_ids)
  {
    this.tid = tid;
    this.content = content;
    this.circle_ids = circle_ids;
  }

}
