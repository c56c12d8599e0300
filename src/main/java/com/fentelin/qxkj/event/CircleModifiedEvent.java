/*
 * Plain event carrying a circle's id with its new description, logo URL and background, all set in
 * the constructor for subscribers to read.
 */
package com.fentelin.qxkj.event;

/**
 * A circle's description, logo or background was changed.
 */
public class CircleModifiedEvent {
    public long circleId;
    public String description;
    public String photoUrl;
    public String background;

    public CircleModifiedEvent(long circleId, String description, String photoUrl, String background) {
        this.circleId = circleId;
        this.description = description;
        this.photoUrl = photoUrl;
        this.background = background;
    }
}
