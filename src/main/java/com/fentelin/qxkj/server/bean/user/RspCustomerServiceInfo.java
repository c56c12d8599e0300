/*
 * Customer service contact details from the server, held as three strings (serviceqq, servicetel,
 * servicegroup), each with a getter and a setter; any of them stays null until it is set.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * RspCustomerServiceInfo
 * 客服信息
 */
public class RspCustomerServiceInfo {
    private String serviceqq; // 客服qq
    private String servicetel;
    private String servicegroup;


    public String getServiceqq() {
        return serviceqq;
    }

    public void setServiceqq(String serviceqq) {
        this.serviceqq = serviceqq;
    }

    public String getServicetel() {
        return servicetel;
    }

    public void setServicetel(String servicetel) {
        this.servicetel = servicetel;
    }

    public String getServicegroup() {
        return servicegroup;
    }

    public void setServicegroup(String servicegroup) {
        this.servicegroup = servicegroup;
    }
}
