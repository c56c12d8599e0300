package com.fentelin.qxkj.server.bean.school;

import java.util.List;

/**
 * A page of a list as the server sends it: {"list":[...]}.
 */
public class BaseRspList<T> {

    protected List<T> list;

    public List<T> getList() {
        return list;
    }
}
