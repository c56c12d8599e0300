/*
 * Request body asking for a fresh payment charge on an order that already exists. It names the
 * order by id and serial number and sends its total with the chosen pay channel.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 为已有订单重新获取支付 charge
 */
public class SendPayByOrderData {
    public int order_id;
    public String order_sn;
    public double total_price;
    public int payChannel;

    public SendPayByOrderData(int orderId, String orderSn, double totalPrice, int payChannel) {
        this.order_id = orderId;
        this.order_sn = orderSn;
        this.total_price = totalPrice;
        this.payChannel = payChannel;
    }
}
