/*
 * Builds the request for the advertisement list at one placement. The constructor fixes
 * advPosition, getReqParams encodes it into a JSON string together with params and appsource when
 * they are non-empty, and getReqUrl returns the fixed ad endpoint.
 */
package com.fentelin.qxkj.server.bean.school;

import android.text.TextUtils;

import com.fentelin.qxkj.base.util.JsonObjUtil;

public class ReqAdvertisement implements IBaseReq {


    private String params;
    private String appsource;
    private int advPosition;

    public static final String AD_URL = "user.php?mod=ad&cmdcode=15";
    /**   活动列表页,广告代码是21  **/
    public static final int AD_SCHOOL_HOME=21;
    /**   加盟产品列表页,广告代码是22   **/
    public static final int AD_SCHOOL_CLASS_LIST=22;
    /**   校园全景页面,广告代码是23    **/
    public static final int AD_SCHOOL_ALL=23;
    /**   育婴艺术页面,广告代码是24    **/
    public static final int AD_SCHOOL_EXPERIMENT=24;

    /**  商城广告 */
    public static final int AD_SHOP_CLASS_LIST = 31;

    public ReqAdvertisement(int advPosition) {
        this.advPosition = advPosition;
    }

    @Override
    public String getReqParams() {
        JsonObjUtil jsonObjUtil = JsonObjUtil.getInstance();
        jsonObjUtil.addParam("advPosition", advPosition);
        // Null or empty values are left out, so the body can hold advPosition alone.
        if (params != null && !TextUtils.isEmpty(params)) {
            jsonObjUtil.addParam("params", params);
        }
        if (appsource != null && !TextUtils.isEmpty(appsource)) {
            jsonObjUtil.addParam("appsource", appsource);
        }
        return jsonObjUtil.toJsonString();
    }

    @Override
    public String getReqUrl() {
        return AD_URL;
    }

}
