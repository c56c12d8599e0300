/*
 * Response holding a list of comments together with their count.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.util.LinkedList;

public class RspListComment
{

  /** 评论列表 */
  public LinkedList<CommentInfo> list;
  /** 评论条数 */
  public int count;
}
