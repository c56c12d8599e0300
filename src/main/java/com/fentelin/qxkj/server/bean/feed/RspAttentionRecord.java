/*
 * Response holding the list of attention records returned by the server.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.util.LinkedList;

public class RspAttentionRecord
{

  /** 关注信息 */
  public LinkedList<AttentionRecordData> list;
}
