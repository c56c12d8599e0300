/*
 * Builds the request for one kind of course categories. The cattype given to the constructor is
 * sent unchanged as the only JSON parameter to the catlist endpoint.
 */
package com.fentelin.qxkj.server.bean.school;

import com.fentelin.qxkj.base.util.JsonObjUtil;

/**
 * Course categories of one kind: cattype 1 亲子歌舞, 2 育儿艺术 (experimental).
 */
public class ReqClassification implements IBaseReq {
    private int cattype;

    public ReqClassification(int cattype) {
        this.cattype = cattype;
    }

    @Override
    public String getReqParams() {
        // cattype gets no range check, so a value other than 1 or 2 reaches the server as given.
        return JsonObjUtil.getInstance().addParam("cattype", cattype).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return "classroom.php?mod=catlist&cmdcode=39";
    }
}
