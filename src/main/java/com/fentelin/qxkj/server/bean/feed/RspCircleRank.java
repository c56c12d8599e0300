/*
 * Response with a ranked list of gift recipients, a count and one extra ranking entry.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.util.LinkedList;

public class RspCircleRank
{
  /** 获赠礼物用户列表 */
  public LinkedList<CircleRankData> list;
  public int count;

  /** 排行扩展信息 */
  public CircleRankData ext_current_member_order;
}
