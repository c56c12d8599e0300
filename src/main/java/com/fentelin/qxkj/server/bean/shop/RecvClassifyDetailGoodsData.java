package com.fentelin.qxkj.server.bean.shop;

import com.fentelin.qxkj.server.bean.school.BaseRspList;

/**
 * 分类商品列表
 */
public class RecvClassifyDetailGoodsData extends BaseRspList<GoodsInfo> {
}
