/*
 * Request body for one page of a goods section: type picks the section and page the page.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 分区商品请求: type 1 推荐, 2 折扣, 3 热销
 */
public class SendDiscountGoodsData {
    public int type;
    public int page;

    public SendDiscountGoodsData(int type, int page) {
        this.type = type;
        this.page = page;
    }
}
