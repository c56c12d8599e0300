/*
 * Response holding the list of MyOrders entries.
 */
package com.fentelin.qxkj.server.bean.user;

import java.util.List;

/**
 * MyOrders
 */
public class RspMyOrders {
    public List<MyOrders> list;
}
