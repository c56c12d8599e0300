package com.fentelin.qxkj.server.bean.shop;

/**
 * 商城广告请求
 */
public class SendAdvertisementData {
}
