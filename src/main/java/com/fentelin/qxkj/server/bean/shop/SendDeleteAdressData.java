/*
 * Request body naming the shipping address to delete by its address_id.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 删除收货地址请求
 */
public class SendDeleteAdressData {
    public int address_id;

    public SendDeleteAdressData(int addressId) {
        this.address_id = addressId;
    }
}
