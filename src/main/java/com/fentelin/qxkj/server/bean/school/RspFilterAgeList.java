/*
 * Response wrapper holding a list of ClassFilterAge options, each of which can serve as a filter
 * popup entry.
 */
package com.fentelin.qxkj.server.bean.school;

import java.util.List;

public class RspFilterAgeList {

    private List<ClassFilterAge> list;

    public List<ClassFilterAge> getList() {
        return list;
    }

    public void setList(List<ClassFilterAge> list) {
        this.list = list;
    }
}
