/*
 * Response list of ClassData items; getList only forwards the inherited list without change.
 */
package com.fentelin.qxkj.server.bean.school;

import java.util.List;

public class RspListClass extends BaseRspList<ClassData> {
    @Override
    public List<ClassData> getList() {
        List<ClassData> list = super.getList();
        return list;
    }
}
