/*
 * Answer to a goods detail request: the item itself and its page address.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 商品详情: 商品和详情页地址
 */
public class RecvGoodsIdData {
    public GoodsInfo goods;
    public String url;
}
