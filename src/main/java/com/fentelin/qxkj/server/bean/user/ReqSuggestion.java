/*
 * Builds the feedback request. The user's text goes unchanged as the content parameter to the
 * suggestion endpoint, whose path is held in a constant.
 */
package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.base.util.JsonObjUtil;
import com.fentelin.qxkj.server.bean.school.IBaseReq;

/**
 * 意见反馈
 */
public class ReqSuggestion implements IBaseReq {
    private static final String URL_SUGGESTION = "my.php?mod=suggestion&cmdcode=95";
    private String content;

    public ReqSuggestion(String content) {
        this.content = content;
    }

    @Override
    public String getReqParams() {
        // Empty or null content is not rejected here.
        return JsonObjUtil.getInstance().addParam("content", content).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return URL_SUGGESTION;
    }
}
