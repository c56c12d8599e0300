/*
 * Order request for an e-book. The constructor copies the package label, price, baobao_id and
 * count from a BookOrderInfo and adds payChannel. A null order throws NullPointerException.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 电子书下单请求
 */
public class SendPayBookOrderData {
    public String package_label;
    public double price;
    public int baobao_id;
    public int num;
    public int payChannel;

    public SendPayBookOrderData(BookOrderInfo order, int payChannel) {
        this.package_label = order.package_label;
        this.price = order.price;
        this.baobao_id = order.baobao_id;
        this.num = order.num;
        this.payChannel = payChannel;
    }
}
