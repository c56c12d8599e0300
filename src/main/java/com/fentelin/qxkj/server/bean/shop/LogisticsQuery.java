/*
 * One tracking step, with its time as text and a description, as listed in RecvLogisticsQueryData.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 一条物流记录
 */
public class LogisticsQuery {
    public String datetime;
    public String remark;
}
