/*
 * Describes one course category node: its id, name, parent id, a publish flag and nested child
 * categories. It can parcel the whole subtree at once. writeToParcel writes the node's own fields
 * and then its children as a typed list, and each child writes itself the same way. The Parcel
 * constructor reads everything back in the same order, recursing through CREATOR.
 */
package com.fentelin.qxkj.server.bean.school;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassificationData implements Parcelable {
    private long catid;
    private String name;
    private int fid; //父类id
    private int allowpublish; // 1允许添加课程0不能添加课程
    /**
     * May be null or empty for a leaf; each child has this same shape, so the tree can nest to any
     * depth.
     */
    private List<ClassificationData> childdata; //列表

    public long getCatid() {
        return catid;
    }

    public void setCatid(long catid) {
        this.catid = catid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getAllowpublish() {
        return allowpublish;
    }

    public void setAllowpublish(int allowpublish) {
        this.allowpublish = allowpublish;
    }

    public List<ClassificationData> getChilddata() {
        return childdata;
    }

    public void setChilddata(List<ClassificationData> childdata) {
        this.childdata = childdata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.catid);
        dest.writeString(this.name);
        dest.writeInt(this.fid);
        dest.writeInt(this.allowpublish);
        // Recurses into each child, so a tree three levels deep produces three nested typed lists
        // in the parcel.
        dest.writeTypedList(this.childdata);
    }

    public ClassificationData() {
    }

    protected ClassificationData(Parcel in) {
        this.catid = in.readLong();
        this.name = in.readString();
        this.fid = in.readInt();
        this.allowpublish = in.readInt();
        // Reads children with this class's own CREATOR, which re-enters this constructor for every
        // nested level.
        this.childdata = in.createTypedArrayList(ClassificationData.CREATOR);
    }

    public static final Parcelable.Creator<ClassificationData> CREATOR = new Parcelable.Creator<ClassificationData>() {
        @Override
        public ClassificationData createFromParcel(Parcel source) {
            return new ClassificationData(source);
        }

        @Override
        public ClassificationData[] newArray(int size) {
            return new ClassificationData[size];
        }
    };
}
