/*
 * Builds the course-detail request and the course's share address. The constructor's course id aid
 * is the only JSON parameter, posted to a fixed classroom endpoint. getShareUrl is static and
 * needs no request object.
 */
package com.fentelin.qxkj.server.bean.school;

import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.base.util.JsonObjUtil;

/**
 * Course detail request.
 */
public class ReqClassDetail implements IBaseReq {
    private long aid;

    public ReqClassDetail(long aid) {
        this.aid = aid;
    }

    /**
     * The course's web page, for sharing.
     */
    public static String getShareUrl(long aid) {
        // The id is appended as is and nothing is inserted between HOST_URL and the path. So aid
        // 12 gives HOST_URL followed directly by classroom.php?mod=share&aid=12.
        return AppConfig.HOST_URL + "classroom.php?mod=share&aid=" + aid;
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("aid", aid).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return "classroom.php?mod=courseinfo&cmdcode=33";
    }
}
