/*
 * Serializable record of one course purchase. SendPayClassOrderData takes only aid and price from
 * it, while title and pic stay with this object.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.io.Serializable;

/**
 * 课程订单
 */
public class ClassOrderInfo implements Serializable {
    public long aid;
    public double price;
    public String title;
    public String pic;

    public ClassOrderInfo(long aid, double price, String title, String pic) {
        this.aid = aid;
        this.price = price;
        this.title = title;
        this.pic = pic;
    }
}
