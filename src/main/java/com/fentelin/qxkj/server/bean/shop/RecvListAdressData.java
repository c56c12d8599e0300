/*
 * Answer holding the user's shipping addresses as AdressInfo entries in list.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.util.ArrayList;

/**
 * 收货地址列表
 */
public class RecvListAdressData {
    public ArrayList<AdressInfo> list;
}
