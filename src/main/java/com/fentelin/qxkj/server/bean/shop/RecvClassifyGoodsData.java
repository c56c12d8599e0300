/*
 * Answer listing the goods categories as GoodsClassifyInfo entries in list.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.util.ArrayList;

/**
 * 商品分类列表
 */
public class RecvClassifyGoodsData {
    public ArrayList<GoodsClassifyInfo> list;
}
