/*
 * Builds the request that decides one request to join a school. examineid names that request and
 * flag carries the decision; both are sent as JSON to a fixed user endpoint.
 */
package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.base.util.JsonObjUtil;
import com.fentelin.qxkj.server.bean.school.IBaseReq;

/**
 * 审批学校加入申请: flag 1 同意, 2 拒绝.
 */
public class ReqPostApproval implements IBaseReq {
    private static final String URL_POST_APPROVAL = "user.php?mod=schoolexamine&cmdcode=129";
    private int flag;
    private long examineid;

    public ReqPostApproval(int flag, long examineid) {
        this.flag = flag;
        this.examineid = examineid;
    }

    @Override
    public String getReqParams() {
        // flag gets no range check, so any int given to the constructor is sent as is.
        return JsonObjUtil.getInstance().addParam("examineid", examineid).addParam("flag", flag).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return URL_POST_APPROVAL;
    }
}
