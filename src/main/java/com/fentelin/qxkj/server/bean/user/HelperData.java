/*
 * Carries a group of help articles (a type name, a number and a list of HelperArticle items)
 * across Android components as a Parcelable. A Parcel has no field names, so writeToParcel and the
 * Parcel constructor must write and read fields in the same order. The nested list is written with
 * writeList and rebuilt with readList. readList needs HelperArticle's class loader so that each
 * element can be recreated through HelperArticle's own CREATOR.
 */
package com.fentelin.qxkj.server.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HelperData implements Parcelable {
    private String typename;
    private int typenum;
    private List<HelperArticle> typelist;

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public int getTypenum() {
        return typenum;
    }

    public void setTypenum(int typenum) {
        this.typenum = typenum;
    }

    public List<HelperArticle> getTypelist() {
        return typelist;
    }

    public void setTypelist(List<HelperArticle> typelist) {
        this.typelist = typelist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is typename, typenum, typelist; the Parcel constructor reads in exactly this
        // order, so a new field must go at the same position in both places.
        dest.writeString(this.typename);
        dest.writeInt(this.typenum);
        dest.writeList(this.typelist);
    }

    public HelperData() {
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel; CREATOR calls it.
     */
    protected HelperData(Parcel in) {
        this.typename = in.readString();
        this.typenum = in.readInt();
        // readList appends into an existing list, so a fresh ArrayList is created first; after
        // unparcelling, typelist is an ArrayList whatever List type the sender held.
        this.typelist = new ArrayList<HelperArticle>();
        in.readList(this.typelist, HelperArticle.class.getClassLoader());
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel HelperData, so it must
     * keep that name and stay public.
     */
    public static final Parcelable.Creator<HelperData> CREATOR = new Parcelable.Creator<HelperData>() {
        @Override
        public HelperData createFromParcel(Parcel source) {
            return new HelperData(source);
        }

        @Override
        public HelperData[] newArray(int size) {
            return new HelperData[size];
        }
    };

    /**
     * One help article (id, title and link), parcelled as a long followed by two strings.
     */
    public static class HelperArticle implements Parcelable {
        private long aid;

        private String title;
        private String url;

        public long getAid() {
            return aid;
        }

        public void setAid(long aid) {
            this.aid = aid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as aid, title, url; the Parcel constructor below reads them back in the same
            // order.
            dest.writeLong(this.aid);
            dest.writeString(this.title);
            dest.writeString(this.url);
        }

        public HelperArticle() {
        }

        protected HelperArticle(Parcel in) {
            this.aid = in.readLong();
            this.title = in.readString();
            this.url = in.readString();
        }

        public static final Parcelable.Creator<HelperArticle> CREATOR = new Parcelable.Creator<HelperArticle>() {
            @Override
            public HelperArticle createFromParcel(Parcel source) {
                return new HelperArticle(source);
            }

            @Override
            public HelperArticle[] newArray(int size) {
                return new HelperArticle[size];
            }
        };
    }
}
