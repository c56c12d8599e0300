package com.fentelin.qxkj.server.bean.shop;

/**
 * 商品分类请求
 */
public class SendClassifyGoodsData {
}
