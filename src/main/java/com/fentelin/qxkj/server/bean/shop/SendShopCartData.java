package com.fentelin.qxkj.server.bean.shop;

/**
 * 购物车请求
 */
public class SendShopCartData {
}
