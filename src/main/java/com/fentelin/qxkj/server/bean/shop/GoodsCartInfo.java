/*
 * One goods line of the cart or an order, as a Serializable public-field record. rec_id is what
 * SendDeleteShopCartData removes; goods_price is numeric, while market_price is text.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.io.Serializable;

/**
 * 购物车或订单中的一项商品; goods_attr_id carries the goods id
 */
public class GoodsCartInfo implements Serializable {
    public int rec_id;
    public String goods_attr_id;
    public String goods_attr;
    public String name;
    public double goods_price;
    public String market_price;
    public String goods_img;
    public int goods_number;
}
