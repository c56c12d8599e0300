package com.fentelin.qxkj.server.bean.shop;

import com.fentelin.qxkj.server.bean.school.BaseRspList;

/**
 * 折扣商品列表
 */
public class RecvDiscountGoodsData extends BaseRspList<GoodsInfo> {
}
