package com.fentelin.qxkj.server.bean.shop;

/**
 * 热门搜索词请求
 */
public class SendSearchHotGoodsData {
}
