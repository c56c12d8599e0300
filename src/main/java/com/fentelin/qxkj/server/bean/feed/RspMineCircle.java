package com.fentelin.qxkj.server.bean.feed;

import java.util.LinkedList;

/**
 * 我的圈子
 */
public class RspMineCircle
{
  /** 圈子列表 */
  public LinkedList<MineCircle> list;
  /** 列表条数 */
  public int count;
}
