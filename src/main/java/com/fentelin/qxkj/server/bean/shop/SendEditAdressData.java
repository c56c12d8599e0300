/*
 * Request body that replaces a stored shipping address: address_id selects the address and the
 * other five fields hold its new values. The constructor copies the arguments unchanged, putting
 * the camel-case parameters into the snake-case fields that form the request body.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 编辑收货地址请求
 */
public class SendEditAdressData {
    public int address_id;
    public String consignee;
    public String mobile;
    public String area;
    public String address;
    public int is_default;

    public SendEditAdressData(int addressId, String consignee, String mobile, String area, String address,
                              int isDefault) {
        this.address_id = addressId;
        this.consignee = consignee;
        this.mobile = mobile;
        this.area = area;
        this.address = address;
        this.is_default = isDefault;
    }
}
