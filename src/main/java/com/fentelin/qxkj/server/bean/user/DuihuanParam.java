/*
 * Request fields for an exchange of giftnum items of gift gid, with the consignee and shipping
 * details, sent to the relative URL in URL.
 */
package com.fentelin.qxkj.server.bean.user;

public class DuihuanParam {
    public final static String URL = "my.php?mod=integralexchange&cmdcode=93";
    public int gid;
    public int giftnum;
    public String consignee;
    public String address;
    public String mobile;
    public String zipcode;
    public String area;
}
