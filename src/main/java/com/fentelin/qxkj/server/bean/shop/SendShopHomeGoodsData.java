package com.fentelin.qxkj.server.bean.shop;

/**
 * 商城首页商品请求 (no type: the home groups)
 */
public class SendShopHomeGoodsData {
}
