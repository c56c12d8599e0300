/*
 * Builds the paged request for the user's own posts: query_pager is always sent, while
 * query_orderby is sent only when it is set and non-empty.
 */
package com.fentelin.qxkj.server.bean.user;

import android.text.TextUtils;

import com.fentelin.qxkj.base.util.JsonObjUtil;
import com.fentelin.qxkj.server.bean.school.IBaseReq;

/**
 * 我的帖子
 */
public class ReqMySendTopic implements IBaseReq {
    /**
     * Stays 0 until setQuery_pager is called, and 0 is then sent as the page.
     */
    private int query_pager;// 页码
    private String query_orderby;// 查询结果集的排序
    private final String TOPIC_URL ="topic.php?mod=mytopics&cmdcode=85";

    /**
     * 得到我的帖子
     */
    public ReqMySendTopic() {
        super();
    }

    @Override
    public String getReqParams() {
        JsonObjUtil instance = JsonObjUtil.getInstance();
        // TextUtils.isEmpty is already true for null, so both null and "" leave query_orderby out
        // of the body.
        if (query_orderby != null && !TextUtils.isEmpty(query_orderby)) {
            instance.addParam("query_orderby", query_orderby);
        }
        instance.addParam("query_pager", query_pager);
        return instance.toJsonString();
    }

    @Override
    public String getReqUrl() {
        return TOPIC_URL;
    }

    public int getQuery_pager() {
        return query_pager;
    }

    public void setQuery_pager(int query_pager) {
        this.query_pager = query_pager;
    }

    public String getQuery_orderby() {
        return query_orderby;
    }

    public void setQuery_orderby(String query_orderby) {
        this.query_orderby = query_orderby;
    }

}
