/*
 * Response wrapper holding a list of AdvertiseBean entries, which is null until set.
 */
package com.fentelin.qxkj.server.bean.school;

import java.util.List;

public class RspAdList {

    private List<AdvertiseBean> list;

    public List<AdvertiseBean> getList() {
        return list;
    }

    public void setList(List<AdvertiseBean> list) {
        this.list = list;
    }
}
