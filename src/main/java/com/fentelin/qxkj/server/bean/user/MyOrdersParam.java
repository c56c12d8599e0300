/*
 * Order-list request: the relative URL plus the status value sent with it.
 */
package com.fentelin.qxkj.server.bean.user;

public class MyOrdersParam {
    public final static String URL = "mobile/order_list.php?cmdcode=51";
    public int status;
}
