/*
 * Response wrapper for a list of BabyData, exposed through a getter and a setter; getList returns
 * null until a list is set.
 */
package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.base.server.bean.BabyData;

import java.util.List;

/**
 * RspListBabyData
 */
public class RspListBabyData {
    private List<BabyData> list;

    public List<BabyData> getList() {
        return list;
    }

    public void setList(List<BabyData> list) {
        this.list = list;
    }

}
