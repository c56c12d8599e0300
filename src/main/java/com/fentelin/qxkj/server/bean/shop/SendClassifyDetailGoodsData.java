/*
 * Request body for one page of a category's goods. It holds the category id, page number, page
 * size and p, each stored exactly as the constructor receives it.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 分类商品请求
 */
public class SendClassifyDetailGoodsData {
    public int cat_id;
    public int page;
    public int page_size;
    public int p;

    public SendClassifyDetailGoodsData(int catId, int page, int pageSize, int p) {
        this.cat_id = catId;
        this.page = page;
        this.page_size = pageSize;
        this.p = p;
    }
}
