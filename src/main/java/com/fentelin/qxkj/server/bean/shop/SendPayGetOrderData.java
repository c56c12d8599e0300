/*
 * Request body for placing a goods order: the delivery address, the pay channel and the cart
 * lines. Both objects are held by reference, so later changes to the address or the list show up
 * here.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.util.ArrayList;

/**
 * 下单请求: 地址, 支付渠道 (1 支付宝, 2 微信) 和商品
 */
public class SendPayGetOrderData {
    public AdressInfo address;
    public int payChannel;
    public ArrayList<GoodsCartInfo> goods;

    public SendPayGetOrderData(AdressInfo address, int payChannel, ArrayList<GoodsCartInfo> goods) {
        this.address = address;
        this.payChannel = payChannel;
        this.goods = goods;
    }
}
