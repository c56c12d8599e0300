/*
 * Response with the points records plus tips, num and pointscount, all as strings.
 */
package com.fentelin.qxkj.server.bean.user;

import java.util.LinkedList;

/**
 * MyPoints
 */
public class RspMyPoints {
    public LinkedList<MyPoints> list;
    public String tips;
    public String num;
    public String pointscount;
}
