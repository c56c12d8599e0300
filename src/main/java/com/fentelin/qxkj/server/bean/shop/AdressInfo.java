/*
 * One shipping address as a plain Serializable record with public fields. address_id is the value
 * the edit and delete address requests name it by.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AdressInfo implements Serializable {
    public int address_id;
    public String consignee;
    public String mobile;
    public String area;
    public String address;
    public String zipcode;
    /** 1 = 默认地址 */
    public int is_default;
}
