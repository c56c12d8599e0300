/*
 * Describes the message list request through IBaseReq: the URL it posts to, and a JSON body of
 * type and dateline.
 */
package com.fentelin.qxkj.server.bean.message;

import com.fentelin.qxkj.base.util.JsonObjUtil;
import com.fentelin.qxkj.server.bean.school.IBaseReq;

/**
 * 消息列表请求: type 0 刷新, 2 加载 dateline 之前的更多
 */
public class ReqMsg implements IBaseReq {
    private static final String URL_MSG_LIST = "my.php?mod=msglist";

    private int type;
    private long dateline;

    public void setType(int type) {
        this.type = type;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    @Override
    public String getReqParams() {
        // Both fields are always sent; if neither setter was called, the body carries type 0 and
        // dateline 0.
        return JsonObjUtil.getInstance().addParam("type", type).addParam("dateline", dateline).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return URL_MSG_LIST;
    }
}
