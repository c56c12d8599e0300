/*
 * Answer carrying the shop's hot search words as plain strings in list.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.util.ArrayList;

/**
 * 热门搜索词
 */
public class RecvSearchHotGoodsData {
    public ArrayList<String> list;
}
