/*
 * Builds the request that adds a course to the user's favourites or removes it. It sends the
 * course id aid and iscollection, which is the boolean favorite written as 1 or 0. The JSON goes
 * to the collection endpoint.
 */
package com.fentelin.qxkj.server.bean.school;

import com.fentelin.qxkj.base.util.JsonObjUtil;

/**
 * Adds a course to the user's favourites (iscollection 1) or removes it (0).
 */
public class ReqFavorite implements IBaseReq {
    private long aid;
    private boolean favorite;

    public ReqFavorite(long aid, boolean favorite) {
        this.aid = aid;
        this.favorite = favorite;
    }

    @Override
    public String getReqParams() {
        return JsonObjUtil.getInstance().addParam("aid", aid).addParam("iscollection", favorite ? 1 : 0).toJsonString();
    }

    @Override
    public String getReqUrl() {
        return "classroom.php?mod=collection&cmdcode=35";
    }
}
