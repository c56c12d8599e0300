/*
 * Response holding a list of circle entries together with a count.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.util.LinkedList;

public class RspCircleList
{
  public LinkedList<CircleListData> list;
  public int count;
}
