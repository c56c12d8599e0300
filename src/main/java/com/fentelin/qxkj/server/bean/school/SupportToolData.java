/*
 * Carries one goods item that supports a course, with id, name and price, and lets Android pass it
 * between components as a Parcelable. The price is kept as text, exactly as received.
 */
package com.fentelin.qxkj.server.bean.school;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop goods item that supports a course (配套教具).
 */
public class SupportToolData implements Parcelable {
    private long shopid;
    private String shopname;
    private String shopprice;

    public long getShopid() {
        return shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public String getShopprice() {
        return shopprice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a long, then two strings. The protected constructor must read them in this same
        // order and type, or shopname and shopprice come back swapped or garbled.
        dest.writeLong(shopid);
        dest.writeString(shopname);
        dest.writeString(shopprice);
    }

    protected SupportToolData(Parcel in) {
        shopid = in.readLong();
        shopname = in.readString();
        shopprice = in.readString();
    }

    /**
     * CREATOR is the static field the Parcelable contract looks up by name to rebuild instances.
     * newArray only allocates, so its slots start out null.
     */
    public static final Creator<SupportToolData> CREATOR = new Creator<SupportToolData>() {
        @Override
        public SupportToolData createFromParcel(Parcel source) {
            return new SupportToolData(source);
        }

        @Override
        public SupportToolData[] newArray(int size) {
            return new SupportToolData[size];
        }
    };
}
