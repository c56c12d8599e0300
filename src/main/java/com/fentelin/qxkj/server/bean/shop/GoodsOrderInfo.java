/*
 * A created order waiting to be paid. Its three fields are the ones SendPayByOrderData sends along
 * with a pay channel.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.io.Serializable;

/**
 * 待支付的订单
 */
public class GoodsOrderInfo implements Serializable {
    public int order_id;
    public String order_sn;
    public double total_price;
}
