package com.fentelin.qxkj.server.bean.school;

import com.fentelin.qxkj.base.util.JsonObjUtil;

/**
 * Likes a course, or takes the user's like back when there is one.
 */
public class ReqPraise implements IBaseReq {
    private long aid;

    public ReqPraise(long aid) {
        this.aid = aid;
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("aid", aid).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return "classroom.php?mod=like&cmdcode=38";
    }
}
