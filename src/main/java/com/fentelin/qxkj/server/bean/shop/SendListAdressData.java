package com.fentelin.qxkj.server.bean.shop;

/**
 * 收货地址列表请求
 */
public class SendListAdressData {
}
