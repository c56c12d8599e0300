/*
 * Request body that adds goods_number pieces of goods_id to the cart. Neither number is checked
 * here.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 加入购物车请求
 */
public class SendAddShopCartData {
    public int goods_id;
    public int goods_number;

    public SendAddShopCartData(int goodsId, int goodsNumber) {
        this.goods_id = goodsId;
        this.goods_number = goodsNumber;
    }
}
