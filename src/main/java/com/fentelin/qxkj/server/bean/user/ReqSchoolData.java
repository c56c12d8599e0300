/*
 * Holds the relative URL for the school list and a LinkedList of SchoolData for its entries.
 */
package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.base.server.bean.SchoolData;

import java.util.LinkedList;

public class ReqSchoolData {
    public final static String URL = "user.php?mod=schoollist&cmdcode=36";
    public LinkedList<SchoolData> list;
}
