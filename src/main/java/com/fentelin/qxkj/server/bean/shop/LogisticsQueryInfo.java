/*
 * Carrier code com and waybill number no, the two values SendLogisticsData encodes into its lookup
 * address.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.io.Serializable;

/**
 * 物流公司代码和运单号
 */
public class LogisticsQueryInfo implements Serializable {
    public String com;
    public String no;
}
