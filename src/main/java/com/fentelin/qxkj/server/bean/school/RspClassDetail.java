/*
 * Holds a course's detail as the server answers it, read only through getters. It covers the shown
 * text and pricing, the counters, the user's own flags, and four lists: catalog lessons,
 * evaluations, supporting goods and ads. Nothing in the class assigns a field, so any value not
 * filled from outside keeps its Java default: null for strings and lists, 0 for numbers.
 */
package com.fentelin.qxkj.server.bean.school;

import java.util.ArrayList;
import java.util.List;

/**
 * A course's detail, with the user's own state (isjoin, iscollection, islike: 1 = yes).
 */
public class RspClassDetail {
    private String title;
    private String pic;
    private String content; // HTML
    private int ispay;
    private double price;
    private int joincount;
    private int isjoin;
    private int iscollection;
    private int islike;
    private float starcount;
    private int likecount;
    private int commentcount;
    private ArrayList<CatalogData> cataloglist;
    private ArrayList<ClassEvaluateData> commentlist;
    private ArrayList<SupportToolData> aidslist;
    private List<AdVideoData> adlist;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getContent() {
        return content;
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

    public int getIsjoin() {
        return isjoin;
    }

    public int getIscollection() {
        return iscollection;
    }

    public int getIslike() {
        return islike;
    }

    public float getStarcount() {
        return starcount;
    }

    public int getLikecount() {
        return likecount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    /**
     * This and the other list getters return the held list itself, not a copy. Changing the
     * returned list therefore changes this detail, and a list the answer lacked comes back null.
     */
    public ArrayList<CatalogData> getCataloglist() {
        return cataloglist;
    }

    public ArrayList<ClassEvaluateData> getCommentlist() {
        return commentlist;
    }

    public ArrayList<SupportToolData> getAidslist() {
        return aidslist;
    }

    public List<AdVideoData> getAdlist() {
        return adlist;
    }
}
