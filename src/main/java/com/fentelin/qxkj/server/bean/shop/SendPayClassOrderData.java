/*
 * Course order request built from a ClassOrderInfo's aid and price plus a pay channel. A null
 * order throws NullPointerException.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 课程下单请求
 */
public class SendPayClassOrderData {
    public long aid;
    public double price;
    public int payChannel;

    public SendPayClassOrderData(ClassOrderInfo order, int payChannel) {
        this.aid = order.aid;
        this.price = order.price;
        this.payChannel = payChannel;
    }
}
