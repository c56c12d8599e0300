/*
 * Builds the request to join or give up one course. It sends the course id aid and the boolean
 * join, turned into the number isjoin, as JSON to the joincourse endpoint.
 */
package com.fentelin.qxkj.server.bean.school;

import com.fentelin.qxkj.base.util.JsonObjUtil;

/**
 * Joins a free course (isjoin 1) or gives a course up (isjoin 0).
 */
public class ReqClassJoin implements IBaseReq {
    private long aid;
    private boolean join;

    public ReqClassJoin(long aid, boolean join) {
        this.aid = aid;
        this.join = join;
    }

    @Override
    public String getReqParams() {
        // isjoin goes out as the number 1 or 0, not as a boolean: join true sends isjoin 1, join
        // false sends 0.
        return JsonObjUtil.getInstance().addParam("aid", aid).addParam("isjoin", join ? 1 : 0).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return "classroom.php?mod=joincourse&cmdcode=34";
    }
}
