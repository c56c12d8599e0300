package com.fentelin.qxkj.server.bean.shop;

import com.fentelin.qxkj.server.bean.school.BaseRspList;

/**
 * 搜索结果列表
 */
public class RecvSearchGoodsData extends BaseRspList<GoodsInfo> {
}
