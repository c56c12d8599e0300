/*
 * Holds one shop entry of the shop list response.
 */
package com.fentelin.qxkj.server.bean.discovery;

/**
 * 一家门店
 */
public class ShopList {
    public String attachment;
    public String subject;
    public String describe;
    public String mendian_addr;
}
