/*
 * Request body asking for one goods item's detail by goods_id.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 商品详情请求
 */
public class SendGoodsIdData {
    public int goods_id;

    public SendGoodsIdData(int goodsId) {
        this.goods_id = goodsId;
    }
}
