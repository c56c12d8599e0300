package com.fentelin.qxkj.server.bean.school;

import java.util.List;

/**
 * Course categories (list) and the age options (agelist).
 */
public class RspListClassType extends BaseRspList<ClassificationData> {
    private List<ClassFilterAge> agelist;

    public List<ClassFilterAge> getAgelist() {
        return agelist;
    }
}
