package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.base.server.bean.SchoolData;
import com.fentelin.qxkj.server.bean.feed.CircleListData;

/**
 * A child found at the same school or by a parent's phone, with its parent, school and circle.
 */
public class SchoolBabyData {
    public long baobaouid;
    public String name;
    public String realname;
    public String avartar;
    public String schoolname;
    /** 1 when the user follows the child's circle */
    public int isattention;
    private SchoolData schooldata;
    private CircleListData circledata;

    public SchoolData getSchooldata() {
        return schooldata == null ? new SchoolData() : schooldata;
    }

    public CircleListData getCircledata() {
        return circledata == null ? new CircleListData() : circledata;
    }
}
