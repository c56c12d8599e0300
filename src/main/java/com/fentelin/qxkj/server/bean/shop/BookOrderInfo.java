/*
 * Plain Serializable record of an e-book order. SendPayBookOrderData copies every field except
 * name into its request.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.io.Serializable;

/**
 * 电子书订单
 */
public class BookOrderInfo implements Serializable {
    public String package_label;
    public double price;
    public int baobao_id;
    public int num;
    public String name;
}
