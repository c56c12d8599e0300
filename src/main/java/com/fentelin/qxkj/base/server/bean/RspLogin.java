/*
 * Response body of a login call, holding the account, access token, session id and cloud-service
 * settings. It also has a static check that classifies returned error codes as fatal.
 */
package com.fentelin.qxkj.base.server.bean;

public class RspLogin {

    public static final Integer[] FATAL_ERROR = {101, 102, 261, 262};

    /**
     * Linear scan of FATAL_ERROR, unboxing each entry to compare with the int. For example,
     * isFatal(261) returns true and isFatal(200) returns false.
     */
    public static boolean isFatal(int error) {
        for (Integer fatal_error : FATAL_ERROR) {
            if (fatal_error == error) {
                return true;
            }
        }
        return false;
    }

    /**
     * 账号信息
     */
    public UserInfo member;
    /**
     * 访问凭证
     */
    public String access_token;

    /**
     * sessid
     */
    public String sessid;

    /**
     * 云服务地址
     */
    public String qndns;

    /**
     * 是否打开统计
     */
    public int open_statistics;

    /**
     * 证书
     */
    public String qntoken;

    public String ec_url;

    /**
     * 返回指定的账号信息，如果当前账号信息为null，则返回空信息，避免NPE异常。
     * 
     * @return 返回账号信息
     */
    public UserInfo getUserInfo() {
        return member != null ? member : UserInfo.EMPTY;
    }

}
