/*
 * Groups a titled filter section with its list of classification trees and can be passed between
 * Android components as a Parcelable. The title is written first and the list second. The Parcel
 * constructor reads them in that same order and rebuilds each ClassificationData through its own
 * CREATOR.
 */
package com.fentelin.qxkj.server.bean.school;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClassFilterData implements Parcelable {
    private String title;
    private ArrayList<ClassificationData> classificationDatas;

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * here.
     */
    public ClassFilterData(String title, ArrayList<ClassificationData> classificationDatas) {
        this.title = title;
        this.classificationDatas = classificationDatas;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ClassificationData> getClassificationDatas() {
        return classificationDatas;
    }

    public void setClassificationDatas(ArrayList<ClassificationData> classificationDatas) {
        this.classificationDatas = classificationDatas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // A null list stays null after the round trip, and an empty list stays empty.
        dest.writeTypedList(this.classificationDatas);
    }

    protected ClassFilterData(Parcel in) {
        this.title = in.readString();
        this.classificationDatas = in.createTypedArrayList(ClassificationData.CREATOR);
    }

    public static final Creator<ClassFilterData> CREATOR = new Creator<ClassFilterData>() {
        @Override
        public ClassFilterData createFromParcel(Parcel source) {
            return new ClassFilterData(source);
        }

        @Override
        public ClassFilterData[] newArray(int size) {
            return new ClassFilterData[size];
        }
    };
}
