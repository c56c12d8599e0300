/*
 * Reports an e-book order's payment outcome: the order id, a status code and a message, all copied
 * unchanged by the constructor.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 电子书订单支付结果
 */
public class SendBookUpdateOrderData {
    public String orderid;
    public int status;
    public String msg;

    public SendBookUpdateOrderData(String orderId, int status, String msg) {
        this.orderid = orderId;
        this.status = status;
        this.msg = msg;
    }
}
