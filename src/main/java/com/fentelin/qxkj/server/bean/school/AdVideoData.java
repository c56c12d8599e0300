/*
 * Plain bean describing one advertisement clip by name, path and play time; setters store values
 * unchecked, so null or zero pass through as given.
 */
package com.fentelin.qxkj.server.bean.school;

public class AdVideoData {

    private String adname;
    private String adpath;
    private int playtime;


    public String getAdname() {
        return adname;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }

    public String getAdpath() {
        return adpath;
    }

    public void setAdpath(String adpath) {
        this.adpath = adpath;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }
}
