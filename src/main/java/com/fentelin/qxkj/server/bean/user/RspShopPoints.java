/*
 * Response with an integer pointscount and a list of ShopPoints entries.
 */
package com.fentelin.qxkj.server.bean.user;

import java.util.LinkedList;

/**
 * ShopPoints
 */
public class RspShopPoints {
    public int pointscount;
    public LinkedList<ShopPoints> list;
}
