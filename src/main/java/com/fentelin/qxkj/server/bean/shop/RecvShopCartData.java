/*
 * Answer carrying the cart's lines as GoodsCartInfo entries in list.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.util.ArrayList;

/**
 * 购物车内容
 */
public class RecvShopCartData {
    public ArrayList<GoodsCartInfo> list;
}
