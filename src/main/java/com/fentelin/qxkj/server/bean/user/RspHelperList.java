/*
 * Response wrapper holding a list of HelperData groups of help articles; getList returns null
 * until a list is set.
 */
package com.fentelin.qxkj.server.bean.user;

import java.util.List;

/**
 * RspHelperList
 */
public class RspHelperList {

    private List<HelperData> list;

    public List<HelperData> getList() {
        return list;
    }

    public void setList(List<HelperData> list) {
        this.list = list;
    }
}
