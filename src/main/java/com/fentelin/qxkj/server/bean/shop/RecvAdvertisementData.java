/*
 * Answer to the shop advertisement request, holding the advertised goods as GoodsInfo items in
 * list.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.util.ArrayList;

/**
 * 商城广告: 推荐展示的商品
 */
public class RecvAdvertisementData {
    public ArrayList<GoodsInfo> list;
}
