/*
 * Request body carrying the search keyword as given, without trimming or checks.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 搜索商品请求
 */
public class SendSearchGoodsData {
    public String keyword;

    public SendSearchGoodsData(String keyword) {
        this.keyword = keyword;
    }
}
