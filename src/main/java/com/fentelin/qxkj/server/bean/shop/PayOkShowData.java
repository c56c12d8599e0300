/*
 * Serializable bundle for the payment result page: the delivery address fields, the amount, and
 * bPayOk, which tells success from failure.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.io.Serializable;

/**
 * 支付结果页显示的数据
 */
public class PayOkShowData implements Serializable {
    public String consignee;
    public String mobile;
    public String area;
    public String address;
    public double price;
    public boolean bPayOk;
}
