/*
 * Reports a course order's payment outcome with the same three fields as the e-book variant,
 * stored unchanged.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 课程订单支付结果
 */
public class SendClassUpdateOrderData {
    public String orderid;
    public int status;
    public String msg;

    public SendClassUpdateOrderData(String orderId, int status, String msg) {
        this.orderid = orderId;
        this.status = status;
        this.msg = msg;
    }
}
