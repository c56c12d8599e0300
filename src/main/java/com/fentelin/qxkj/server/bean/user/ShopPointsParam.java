/*
 * Holds only the relative URL for requesting the gift list.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * ShopPoints
 */
public class ShopPointsParam {
    public final static String URL = "my.php?mod=giftlist&cmdcode=92";
}
