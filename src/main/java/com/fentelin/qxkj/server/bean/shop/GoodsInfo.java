/*
 * One goods item as a Serializable record. goods_id and salesnum are numbers, while both prices
 * and haol are kept as strings.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.io.Serializable;

/**
 * 商品
 */
public class GoodsInfo implements Serializable {
    public int goods_id;
    public String name;
    public String shop_price;
    public String market_price;
    public String thumb;
    public String goods_img;
    /** 好评率 */
    public String haol;
    public int salesnum;
}
