/*
 * Holds one shop order as listed for the user, with every value kept as a string, ids, total and
 * counts included. Its goods lines sit in the nested GoodslistBean. Both classes are Serializable
 * and read-only through getters, so serializing an order carries its goods lines with it.
 */
package com.fentelin.qxkj.server.bean.user;

import java.io.Serializable;
import java.util.List;

/**
 * An order of the shop as listed for the user. order_zhuangtai: "1" awaiting payment, "2" awaiting
 * shipment, "3" awaiting receipt, "4" completed, "6" cancelled.
 */
public class MyOrders implements Serializable {
    private String order_id;
    private String order_sn;
    /**
     * The status is text, so it has to be compared with equals against "1" to "6". The number 1
     * never matches.
     */
    private String order_zhuangtai;
    /**
     * total_fee is text, so any arithmetic needs parsing first, and a null or badly formed value
     * fails at that point.
     */
    private String total_fee;
    private String num;
    private String wl_code;
    private String wl_sn;
    /**
     * Nothing in the class assigns goodslist, so it is null unless it is filled from outside.
     */
    private List<GoodslistBean> goodslist;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_zhuangtai() {
        return order_zhuangtai;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getNum() {
        return num;
    }

    public String getWl_code() {
        return wl_code;
    }

    public String getWl_sn() {
        return wl_sn;
    }

    public List<GoodslistBean> getGoodslist() {
        return goodslist;
    }

    /**
     * One goods line of the order; pj is "1" once the user has reviewed it.
     */
    public static class GoodslistBean implements Serializable {
        private String goods_id;
        private String name;
        private String goods_attr;
        private String goods_price;
        private String market_price;
        private String goods_img;
        private String goods_thumb;
        private String goods_number;
        /**
         * pj is kept as text like the other fields, so a review test must compare it with the
         * string "1".
         */
        private String pj;

        public String getGoods_id() {
            return goods_id;
        }

        public String getName() {
            return name;
        }

        public String getGoods_attr() {
            return goods_attr;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getGoods_img() {
            return goods_img;
        }

        public String getGoods_thumb() {
            return goods_thumb;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public String getPj() {
            return pj;
        }
    }
}
