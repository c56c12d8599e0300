/*
 * Holds one gift that can be had for points, with all four fields kept as strings, and lets
 * Android pass it as a Parcelable. The Parcel constructor reads the strings in the order
 * writeToParcel writes them: gid, giftname, imgurl, points.
 */
package com.fentelin.qxkj.server.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift that can be had for points; points is its cost.
 */
public class ShopPoints implements Parcelable {
    public String gid;
    public String giftname;
    public String imgurl;
    /**
     * points is text, so comparing it with a balance needs parsing first.
     */
    public String points;

    public ShopPoints() {
    }

    protected ShopPoints(Parcel in) {
        gid = in.readString();
        giftname = in.readString();
        imgurl = in.readString();
        points = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gid);
        dest.writeString(giftname);
        dest.writeString(imgurl);
        dest.writeString(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopPoints> CREATOR = new Creator<ShopPoints>() {
        @Override
        public ShopPoints createFromParcel(Parcel in) {
            return new ShopPoints(in);
        }

        @Override
        public ShopPoints[] newArray(int size) {
            return new ShopPoints[size];
        }
    };
}
