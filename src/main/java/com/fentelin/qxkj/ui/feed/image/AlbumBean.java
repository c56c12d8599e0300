/*
 * A mutable holder for a picture folder's title, cover path, newest time and its list of media.
 */
package com.fentelin.qxkj.ui.feed.image;

import com.fentelin.qxkj.server.bean.feed.MediaBean;

import java.util.ArrayList;

/**
 * A folder of pictures on the device (or all of them): its title, cover and newest time.
 */
public class AlbumBean {
    private String coverPath;
    private String title;
    /**
     * Starts as an empty list rather than null, so callers can add to it right away. getMedias
     * hands out this same list object, not a copy, and setMedias swaps in the caller's list.
     */
    private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
    private long time;

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<MediaBean> getMedias() {
        return medias;
    }

    public void setMedias(ArrayList<MediaBean> medias) {
        this.medias = medias;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
