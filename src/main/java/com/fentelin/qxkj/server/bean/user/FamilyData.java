/*
 * Holds one family member of a circle, with its ids, relation and topic count, and lets Android
 * pass it as a Parcelable. The no-argument constructor leaves every field at its default for
 * callers to set. The Parcel constructor and writeToParcel must handle the nine fields in exactly
 * the same order and types.
 */
package com.fentelin.qxkj.server.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family member of a circle as edited on the family screens; topiccount is the member's topic
 * count in that circle (getmembertopiccount).
 */
public class FamilyData implements Parcelable {
    public long memberId;
    public long uid;
    public long babyid;
    public long circleId;
    public int attentionType;
    public int gxid;
    public String relname;
    public String gxName;
    public int topiccount;

    public FamilyData() {
    }

    /**
     * Reads in the order writeToParcel writes: four longs, two ints, two strings, then topiccount.
     * A new field has to go at the same position in both methods, or every later value is read
     * into the wrong field.
     */
    protected FamilyData(Parcel in) {
        memberId = in.readLong();
        uid = in.readLong();
        babyid = in.readLong();
        circleId = in.readLong();
        attentionType = in.readInt();
        gxid = in.readInt();
        relname = in.readString();
        gxName = in.readString();
        topiccount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(memberId);
        dest.writeLong(uid);
        dest.writeLong(babyid);
        dest.writeLong(circleId);
        dest.writeInt(attentionType);
        dest.writeInt(gxid);
        dest.writeString(relname);
        dest.writeString(gxName);
        dest.writeInt(topiccount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the Parcelable contract looks up by name. newArray only
     * allocates, so its slots start out null.
     */
    public static final Creator<FamilyData> CREATOR = new Creator<FamilyData>() {
        @Override
        public FamilyData createFromParcel(Parcel in) {
            return new FamilyData(in);
        }

        @Override
        public FamilyData[] newArray(int size) {
            return new FamilyData[size];
        }
    };
}
