package com.fentelin.qxkj.server.bean.shop;

import com.fentelin.qxkj.server.bean.school.BaseRspList;

/**
 * 推荐商品列表
 */
public class RecvRecommendGoodsData extends BaseRspList<GoodsInfo> {
}
