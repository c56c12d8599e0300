/*
 * Request body for adding a shipping address. The constructor copies its five arguments unchanged
 * into the public fields, storing isDefault as is_default, where 1 marks the default address.
 */
package com.fentelin.qxkj.server.bean.shop;

/**
 * 新增收货地址请求
 */
public class SendAddAdressData {
    public String consignee;
    public String mobile;
    public String area;
    public String address;
    public int is_default;

    public SendAddAdressData(String consignee, String mobile, String area, String address, int isDefault) {
        this.consignee = consignee;
        this.mobile = mobile;
        this.area = area;
        this.address = address;
        this.is_default = isDefault;
    }
}
