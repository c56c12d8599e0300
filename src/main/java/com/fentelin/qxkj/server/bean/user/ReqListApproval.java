/*
 * Builds the request for a school's approval list. getReqParams always sends schoolid, flag,
 * getcount and page, and getReqUrl returns one fixed relative URL. flag starts at 3, and getcount
 * and page start at 0. The setters change these values before the body is built; for example,
 * setPage(2) makes the next getReqParams carry page 2.
 */
package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.base.util.JsonObjUtil;
import com.fentelin.qxkj.server.bean.school.IBaseReq;

/**
 * 班级审核列表
 */
public class ReqListApproval implements IBaseReq {

    private static final String URL_APPROVAL_LIST = "user.php?mod=getschoolexaminelist&cmdcode=128";
    private long schoolid; // 班级id
    private int flag = 3; // 列表类型
    private int getcount = 0; // 查询记录数
    private int page = 0; // 页码

    /**
     * 查询班级审批列表
     *
     * @param schoolid 班级id
     */
    public ReqListApproval(long schoolid) {
        super();
        this.schoolid = schoolid;
    }

    @Override
    public String getReqParams() {
        JsonObjUtil jsonObjUtil = JsonObjUtil.getInstance();
        // Each addParam returns the builder, so the four values chain into one JSON string; none
        // is skipped, so the defaults are sent when no setter was called.
        return jsonObjUtil.addParam("schoolid", schoolid)
                .addParam("flag", flag)
                .addParam("getcount", getcount)
                .addParam("page", page).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return URL_APPROVAL_LIST;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getGetcount() {
        return getcount;
    }

    public void setGetcount(int getcount) {
        this.getcount = getcount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(long schoolid) {
        this.schoolid = schoolid;
    }

}
