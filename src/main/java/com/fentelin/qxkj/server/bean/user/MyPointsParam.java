/*
 * Holds only the relative URL for requesting the points list.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * MyPoints
 */
public class MyPointsParam {
    public final static String URL = "my.php?mod=mypoints&cmdcode=62";
}
