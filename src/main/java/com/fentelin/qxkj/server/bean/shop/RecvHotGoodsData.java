package com.fentelin.qxkj.server.bean.shop;

import com.fentelin.qxkj.server.bean.school.BaseRspList;

/**
 * 热销商品列表
 */
public class RecvHotGoodsData extends BaseRspList<GoodsInfo> {
}
