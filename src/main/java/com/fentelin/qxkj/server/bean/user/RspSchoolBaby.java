/*
 * Response holding a list of SchoolBabyData entries.
 */
package com.fentelin.qxkj.server.bean.user;

import java.util.LinkedList;

/**
 * 学生审批列表
 */
public class RspSchoolBaby {
    public LinkedList<SchoolBabyData> list;
}
