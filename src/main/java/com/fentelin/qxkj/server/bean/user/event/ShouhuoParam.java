/*
 * Carries the order id for the receive-confirm request at URL.
 */
package com.fentelin.qxkj.server.bean.user.event;

public class ShouhuoParam {
    
    public static final String URL = "mobile/receive_confirm.php?cmdcode=58";
    public int order_id;
}
