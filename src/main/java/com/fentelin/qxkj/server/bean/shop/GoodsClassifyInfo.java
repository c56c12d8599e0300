/*
 * A goods category with its name and image address, as listed by RecvClassifyGoodsData.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 商品分类
 */
public class GoodsClassifyInfo {
    public String name;
    public String cat_img;
}
