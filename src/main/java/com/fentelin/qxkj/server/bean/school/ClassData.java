/*
 * Holds one course of a course list, with values read through getters. No constructor takes
 * values, and joincount is the only field with a setter. The other fields therefore keep their
 * Java defaults unless they are filled by reflection, as a JSON parser does. The progress fields
 * describe how far the course has run.
 */
package com.fentelin.qxkj.server.bean.school;

/**
 * One course in a course list.
 */
public class ClassData {
    /**
     * ispay of a paid course; 0 is free.
     */
    public static final int CHARGE = 1;

    private long aid;
    private String title;
    private String pic;
    private int ispay;
    /**
     * A double, so a price such as 9.9 may not be held exactly.
     */
    private double price;
    private int joincount;
    private long lastupdate; // 最后更新时间，0为未更新
    private long startdateline; // 开课时间
    private int iscomplete; // 1为已完结
    private int updatesections; // 最近更新的节数
    private int totalcatalog; // 总节数

    public long getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public int getIspay() {
        return ispay;
    }

    public double getPrice() {
        return price;
    }

    public int getJoincount() {
        return joincount;
    }

    /**
     * Lets callers change the join count of a course already in a list without reparsing it.
     */
    public void setJoincount(int joincount) {
        this.joincount = joincount;
    }

    public long getLastupdate() {
        return lastupdate;
    }

    public long getStartdateline() {
        return startdateline;
    }

    public int getIscomplete() {
        return iscomplete;
    }

    public int getUpdatesections() {
        return updatesections;
    }

    public int getTotalcatalog() {
        return totalcatalog;
    }
}
