/*
 * Request body for sending virtual gifts to a topic, identified by guid and dtype, with the gift
 * details in giftdata.
 */
package com.fentelin.qxkj.server.bean.feed;

import java.util.ArrayList;

/**
 * 圈子赠送礼物
 */
public class ReqSendGift
{

  public static final String URL = "mod=member&ac=zengsong_virtualgifts&cmdcode=18";
  public String guid; // 话题guid
  public int gxid;
  public String gxname;
  public String schoolname;
  public String classname;
  public String baobaoname;
  public int groupkey;
  public int dtype;
  public ArrayList<GiftSendDetail> giftdata;

  /**
   * Only guid, dtype and giftdata are set here. The other fields keep their defaults until the
   * caller assigns them.
   */
  public ReqSendGift(String guid, int dtype, ArrayList<GiftSendDetail> giftdata)
  {
    this.dtype = dtype;
    this.guid = guid;
    this.giftdata = giftdata;
  }
}
