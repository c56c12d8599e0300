/*
 * Builds the request that changes a child's profile, in one of two modes fixed at construction:
 * basic data (name, birth date, class name) or school data (school id and name, province, city,
 * district and a message). modifyType drives both getReqParams and getReqUrl, so the JSON body and
 * the endpoint always belong to the same mode. The two data constructors set the mode themselves.
 * The single-argument constructor sets only the mode and leaves every data field at its default.
 */
package com.fentelin.qxkj.server.bean.user;

import android.text.TextUtils;

import com.fentelin.qxkj.base.util.JsonObjUtil;
import com.fentelin.qxkj.server.bean.school.IBaseReq;

/**
 * 修改保保信息
 */
public class ReqBabayData implements IBaseReq {
    /** 修改基本信息 **/
    public static final int MODIFY_BASE_DATA = 1;
    /** 修改学校信息 **/
    public static final int MODIFY_SHCOOL_DATA = 2;
    /**
     * Either MODIFY_BASE_DATA or MODIFY_SHCOOL_DATA; any other value makes getReqUrl return an
     * empty string and getReqParams send only baobaouid.
     */
    private int modifyType;
    private long baobaouid;
    private String name;
    /**
     * Zero means unset: getReqParams then leaves birthdate out of the body.
     */
    private long birthdate;
    private String classname;
    private long schoolid;
    private String schoolname;
    private String resideprovince;
    private String residecity;
    private String residedist;
    private String message;

    private static String MODIFY_BASE_URL = "user.php?mod=modbaobao&cmdcode=126";
    private static String MODIFY_SCHOOL_URL = "user.php?mod=modbaobaoschool&cmdcode=127";

    /**
     * 修改类型
     */
    public ReqBabayData(int modifyType) {
        super();
        this.modifyType = modifyType;
    }

    /**
     * 修改基本信息
     */
    public ReqBabayData(long baobaouid, String name, long birthdate, String classname) {
        this.modifyType = MODIFY_BASE_DATA;
        this.baobaouid = baobaouid;
        this.name = name;
        this.birthdate = birthdate;
        this.classname = classname;
    }

    /**
     * 修改学校信息
     */
    public ReqBabayData(long baobaouid, long schoolid, String schoolname, String resideprovince, String residecity,
                        String residedist, String message) {
        this.modifyType = MODIFY_SHCOOL_DATA;
        this.baobaouid = baobaouid;
        this.schoolid = schoolid;
        this.schoolname = schoolname;
        this.resideprovince = resideprovince;
        this.residecity = residecity;
        this.residedist = residedist;
        this.message = message;
    }

    @Override
    public String getReqParams() {
        JsonObjUtil jsonObjUtil = JsonObjUtil.getInstance();
        // baobaouid is added in every mode, including an unknown modifyType.
        jsonObjUtil.addParam("baobaouid", baobaouid);
        // School mode adds all six school fields as they stand, with no emptiness check, unlike
        // base mode.
        if (modifyType == MODIFY_SHCOOL_DATA) {
            jsonObjUtil.addParam("schoolid", schoolid);
            jsonObjUtil.addParam("schoolname", schoolname);
            jsonObjUtil.addParam("resideprovince", resideprovince);
            jsonObjUtil.addParam("residecity", residecity);
            jsonObjUtil.addParam("residedist", residedist);
            jsonObjUtil.addParam("message", message);
        } else if (modifyType == MODIFY_BASE_DATA) {
            // Base mode adds only non-empty values, so new ReqBabayData(7, "Tom", 0, null) sends
            // just baobaouid 7 and name "Tom".
            if (!TextUtils.isEmpty(name)) {
                jsonObjUtil.addParam("name", name);
            }
            if (birthdate != 0l) {
                jsonObjUtil.addParam("birthdate", birthdate);
            }
            if (!TextUtils.isEmpty(classname)) {
                jsonObjUtil.addParam("classname", classname);
            }
        }
        return jsonObjUtil.toJsonString();
    }

    @Override
    public String getReqUrl() {
        if (modifyType == MODIFY_SHCOOL_DATA) {
            return MODIFY_SCHOOL_URL;
        } else if (modifyType == MODIFY_BASE_DATA) {
            return MODIFY_BASE_URL;
        }
        // Reached only when modifyType matches neither constant.
        return "";
    }
}
