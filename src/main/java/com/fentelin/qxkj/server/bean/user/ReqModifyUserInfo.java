/*
 * Builds the request that changes the user's real name, gender or both, always sent to one fixed
 * relative URL.
 */
package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.base.util.JsonObjUtil;
import com.fentelin.qxkj.server.bean.school.IBaseReq;

/**
 * 修改用户信息
 */
public class ReqModifyUserInfo implements IBaseReq {

    private static final String URL_MODIFY_USER_INFO = "user.php?mod=modinfo&cmdcode=5";
    private String realname;
    /**
     * -1 marks gender as not set; the name-only constructor keeps it, so getReqParams then leaves
     * gender out.
     */
    private int gender = -1;

    /**
     * 修改用户名
     * @param realname 真实姓名
     */
    public ReqModifyUserInfo(String realname) {
        super();
        this.realname = realname;
    }

    /**
     * 修改用户性别
     * @param gender 性别
     */
    public ReqModifyUserInfo(int gender) {
        super();
        this.gender = gender;
    }

    /**
     * 修改用户信息
     *
     * @param realname 用户姓名
     * @param gender 用户性别
     */
    public ReqModifyUserInfo(String realname, int gender) {
        this.realname = realname;
        this.gender = gender;
    }

    @Override
    public String getReqParams() {
        JsonObjUtil jsonObjUtil = JsonObjUtil.getInstance();
        // realname is passed on every call, and it is null after the gender-only constructor;
        // gender is added only when it is not -1, so new ReqModifyUserInfo(1) sends realname and
        // gender 1.
        jsonObjUtil.addParam("realname", realname);
        if (gender != -1) {
            jsonObjUtil.addParam("gender", gender);
        }
        return jsonObjUtil.toJsonString();
    }

    @Override
    public String getReqUrl() {
        return URL_MODIFY_USER_INFO;
    }

}
