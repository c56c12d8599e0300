/*
 * Answer for the shop home page: three separate GoodsInfo lists for the discounted, recommended
 * and hot sections.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.util.ArrayList;

/**
 * 商城首页的三组商品
 */
public class RecvShopHomeGoodsData {
    public ArrayList<GoodsInfo> discount;
    public ArrayList<GoodsInfo> recommend;
    public ArrayList<GoodsInfo> hot;
}
