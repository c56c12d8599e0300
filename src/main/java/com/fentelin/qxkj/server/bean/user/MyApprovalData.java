/*
 * Holds one request to join a school as the server answers it, read through getters. flag is the
 * only field with a setter, so a decided request can change from 0 to 1 or 2 in place.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * A request to join the school: flag 0 undecided, 1 accepted, 2 refused.
 */
public class MyApprovalData {
    private long examineid;
    private int flag;
    private String avartar;
    private String baobaorealname;
    private long dateline;
    private String message;
    private String schoolname;

    public long getExamineid() {
        return examineid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAvartar() {
        return avartar;
    }

    public String getBaobaorealname() {
        return baobaorealname;
    }

    public long getDateline() {
        return dateline;
    }

    public String getMessage() {
        return message;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
