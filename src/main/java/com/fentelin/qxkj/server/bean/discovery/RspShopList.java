package com.fentelin.qxkj.server.bean.discovery;

import com.fentelin.qxkj.server.bean.school.BaseRspList;

/**
 * 门店列表
 */
public class RspShopList extends BaseRspList<ShopList> {
}
