/*
 * Holds one user's evaluation of a course and passes it through a Parcel. There is no public
 * constructor, so the shown code builds instances only from a Parcel through CREATOR. Fields are
 * read through getters. writeToParcel and the Parcel constructor share one order: string, string,
 * long, string, float.
 */
package com.fentelin.qxkj.server.bean.school;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One evaluation of a course.
 */
public class ClassEvaluateData implements Parcelable {
    private String avartar;
    private String realname;
    private long dateline; // 秒
    private String message; // HTML
    /**
     * A float star rating, written to and read from the Parcel as a float.
     */
    private float starcount;

    public String getAvartar() {
        return avartar;
    }

    public String getRealname() {
        return realname;
    }

    public long getDateline() {
        return dateline;
    }

    public String getMessage() {
        return message;
    }

    public float getStarcount() {
        return starcount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avartar);
        dest.writeString(realname);
        dest.writeLong(dateline);
        dest.writeString(message);
        dest.writeFloat(starcount);
    }

    /**
     * Must read in the exact order writeToParcel writes; swapping two reads would shift every
     * later value.
     */
    protected ClassEvaluateData(Parcel in) {
        avartar = in.readString();
        realname = in.readString();
        dateline = in.readLong();
        message = in.readString();
        starcount = in.readFloat();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ClassEvaluateData> CREATOR = new Creator<ClassEvaluateData>() {
        @Override
        public ClassEvaluateData createFromParcel(Parcel source) {
            return new ClassEvaluateData(source);
        }

        @Override
        public ClassEvaluateData[] newArray(int size) {
            return new ClassEvaluateData[size];
        }
    };
}
