/*
 * Holds the brief-tab fields of a course and moves them between screens as a Parcelable. Values
 * enter only through the full constructor, either called directly or from a Parcel. They leave
 * through the getters and writeToParcel. The Parcel constructor chains to the full constructor and
 * reads values in argument order, so it works only while that order matches the write order in
 * writeToParcel.
 */
package com.fentelin.qxkj.server.bean.school;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The brief tab's part of a course detail.
 */
public class ClassBriefData implements Parcelable {
    private long aid;
    private String title;
    private float starcount;
    private int ispay;
    private double price;
    private int likecount;
    private String content;
    private int commentcount;
    private int islike;
    private int iscollection;

    /**
     * The argument order is also the Parcel order. Adding a field means changing this signature,
     * writeToParcel and the Parcel constructor together.
     */
    public ClassBriefData(long aid, String title, float starcount, int ispay, double price, int likecount,
                          String content, int commentcount, int islike, int iscollection) {
        this.aid = aid;
        this.title = title;
        this.starcount = starcount;
        this.ispay = ispay;
        this.price = price;
        this.likecount = likecount;
        this.content = content;
        this.commentcount = commentcount;
        this.islike = islike;
        this.iscollection = iscollection;
    }

    public long getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public float getStarcount() {
        return starcount;
    }

    public int getIspay() {
        return ispay;
    }

    public double getPrice() {
        return price;
    }

    public int getLikecount() {
        return likecount;
    }

    public String getContent() {
        return content;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public int getIslike() {
        return islike;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten fields in constructor argument order: long, string, float, int, double, int,
     * string, then three ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(aid);
        dest.writeString(title);
        dest.writeFloat(starcount);
        dest.writeInt(ispay);
        dest.writeDouble(price);
        dest.writeInt(likecount);
        dest.writeString(content);
        dest.writeInt(commentcount);
        dest.writeInt(islike);
        dest.writeInt(iscollection);
    }

    /**
     * Java evaluates arguments from left to right, so each read takes the next value in the order
     * written above.
     */
    protected ClassBriefData(Parcel in) {
        this(in.readLong(), in.readString(), in.readFloat(), in.readInt(), in.readDouble(), in.readInt(),
                in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ClassBriefData> CREATOR = new Creator<ClassBriefData>() {
        @Override
        public ClassBriefData createFromParcel(Parcel source) {
            return new ClassBriefData(source);
        }

        @Override
        public ClassBriefData[] newArray(int size) {
            return new ClassBriefData[size];
        }
    };
}
