/*
 * Request body naming the cart line to remove by its rec_id.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 删除购物车商品请求
 */
public class SendDeleteShopCartData {
    public int rec_id;

    public SendDeleteShopCartData(int recId) {
        this.rec_id = recId;
    }
}
