/*
 * Reports a goods order's payment outcome with the order id, a status code and a message, all
 * copied unchanged by the constructor.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 支付结果: status 1 成功, 4 失败, 5 取消
 */
public class SendUpdateOrderData {
    public String orderid;
    public int status;
    public String msg;

    public SendUpdateOrderData(String orderId, int status, String msg) {
        this.orderid = orderId;
        this.status = status;
        this.msg = msg;
    }
}
