/*
 * Builds one of two requests for a course, chosen by the type fixed at construction: a page of its
 * evaluations, or a new evaluation. The type picks both the endpoint and which setter values are
 * sent. For LIST, setPage and setGetcount should be called before getReqParams; for CREATE,
 * setMessage and setStarcount should be. Numbers never set go out as 0, and an unset message as
 * null.
 */
package com.fentelin.qxkj.server.bean.school;

import com.fentelin.qxkj.base.util.JsonObjUtil;

/**
 * A page of a course's evaluations (LIST), or a new evaluation (CREATE: message and starcount).
 */
public class ReqEvalute implements IBaseReq {

    public enum ReqEvaluteType {
        LIST, CREATE
    }

    private ReqEvaluteType type;
    private long aid;
    private int page;
    private int getcount;
    private String message;
    private float starcount;

    public ReqEvalute(ReqEvaluteType type, long aid) {
        this.type = type;
        this.aid = aid;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setGetcount(int getcount) {
        this.getcount = getcount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStarcount(float starcount) {
        this.starcount = starcount;
    }

    @Override
    public String getReqParams() {
        // aid is sent in both modes. Any type that is not LIST takes the CREATE branch, a null
        // type included.
        JsonObjUtil json = JsonObjUtil.getInstance().addParam("aid", aid);
        if (type == ReqEvaluteType.LIST) {
            json.addParam("page", page).addParam("getcount", getcount);
        } else {
            json.addParam("message", message).addParam("starcount", starcount);
        }
        return json.toJsonString();
    }

    @Override
    public String getReqUrl() {
        // Uses the same test as getReqParams, so list parameters are never paired with the
        // addcomment endpoint, nor message and starcount with commentlist.
        return type == ReqEvaluteType.LIST ? "classroom.php?mod=commentlist&cmdcode=40" : "classroom.php?mod=addcomment&cmdcode=41";
    }
}
