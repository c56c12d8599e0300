/*
 * Holds one catalog entry of a course, which may be a folder, an image set, a video or a document
 * as told apart by ctype. It also holds the entry's counters and a list of source files, and it
 * can travel between Android components as a Parcelable. writeToParcel flattens the fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. CREATOR is the entry
 * point Android uses to rebuild instances and arrays. The nested SourcePathData follows the same
 * pattern for each file and is written as a typed list inside the parent.
 */
package com.fentelin.qxkj.server.bean.school;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CatalogData implements Parcelable {
    /**
     * Allowed values of ctype; CTYPE_DOC (3) adds a document code to the three codes named at the
     * ctype field.
     */
    public static final int CTYPE_CATALOG = 0;
    public static final int CTYPE_IMGS = 1;
    public static final int CTYPE_VIDEO = 2;
    public static final int CTYPE_DOC = 3;//文档

    private long catalogid;// 目录id
    private long aid; // 视频id
    private String name; //目录名称
    private long pid; //父类目录id
    private int playcount; //播放次数
    /**
     * May be null; writeTypedList and createTypedArrayList keep null distinct from an empty list
     * across a parcel round trip.
     */
    private List<SourcePathData> sourcepath;// (list)
    private int downloadcount;// 下载数
    private int collectioncount;// 喜欢数
    private int sharecount;// 分享次
    private int changeflag;// 是否修改过1为最新，0为旧
    private int ctype;// 类型，0为目录，1为图片，2为视频(downloadcount)
    /**
     * Held as an int, so it can only represent byte counts up to Integer.MAX_VALUE (about 2 GB),
     * while SourcePathData.size is a long.
     */
    private int size;// 所占容量，单位为byte
    private int longtime;// 时长，单位分钟
    private int creuid;// 创建者id
    private long dateline;// 创建时间
    private int trailers;// 评论条数

    public long getCatalogid() {
        return catalogid;
    }

    public void setCatalogid(long catalogid) {
        this.catalogid = catalogid;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getPlaycount() {
        return playcount;
    }

    public void setPlaycount(int playcount) {
        this.playcount = playcount;
    }

    public List<SourcePathData> getSourcepath() {
        return sourcepath;
    }

    public void setSourcepath(List<SourcePathData> sourcepath) {
        this.sourcepath = sourcepath;
    }

    public int getDownloadcount() {
        return downloadcount;
    }

    public void setDownloadcount(int downloadcount) {
        this.downloadcount = downloadcount;
    }

    public int getCollectioncount() {
        return collectioncount;
    }

    public void setCollectioncount(int collectioncount) {
        this.collectioncount = collectioncount;
    }

    public int getSharecount() {
        return sharecount;
    }

    public void setSharecount(int sharecount) {
        this.sharecount = sharecount;
    }

    public int getChangeflag() {
        return changeflag;
    }

    public void setChangeflag(int changeflag) {
        this.changeflag = changeflag;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLongtime() {
        return longtime;
    }

    public void setLongtime(int longtime) {
        this.longtime = longtime;
    }

    public int getCreuid() {
        return creuid;
    }

    public void setCreuid(int creuid) {
        this.creuid = creuid;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getTrailers() {
        return trailers;
    }

    public void setTrailers(int trailers) {
        this.trailers = trailers;
    }

    /**
     * Describes one file behind a catalog entry; its fields are public and travel in the order
     * filepath, imgname, ctype2, size.
     */
    public static class SourcePathData implements Parcelable {
        public String filepath;
        public String imgname;// 1.jpg
        public String ctype2;// 图片类型
        public long size;// 尺寸大小（字节）

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.filepath);
            dest.writeString(this.imgname);
            dest.writeString(this.ctype2);
            dest.writeLong(this.size);
        }

        public SourcePathData() {
        }

        /**
         * Called by CREATOR; reads the fields in exactly the order writeToParcel wrote them.
         */
        protected SourcePathData(Parcel in) {
            this.filepath = in.readString();
            this.imgname = in.readString();
            this.ctype2 = in.readString();
            this.size = in.readLong();
        }

        /**
         * Android looks up this static field by name to rebuild SourcePathData, including the
         * elements of CatalogData's typed list.
         */
        public static final Parcelable.Creator<SourcePathData> CREATOR = new Parcelable.Creator<SourcePathData>() {
            @Override
            public SourcePathData createFromParcel(Parcel source) {
                return new SourcePathData(source);
            }

            @Override
            public SourcePathData[] newArray(int size) {
                return new SourcePathData[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.catalogid);
        dest.writeLong(this.aid);
        dest.writeString(this.name);
        dest.writeLong(this.pid);
        dest.writeInt(this.playcount);
        // A null list is written as a marker rather than as a count of zero, so it comes back as
        // null and not as an empty list.
        dest.writeTypedList(this.sourcepath);
        dest.writeInt(this.downloadcount);
        dest.writeInt(this.collectioncount);
        dest.writeInt(this.sharecount);
        dest.writeInt(this.changeflag);
        dest.writeInt(this.ctype);
        dest.writeInt(this.size);
        dest.writeInt(this.longtime);
        dest.writeInt(this.creuid);
        dest.writeLong(this.dateline);
        dest.writeInt(this.trailers);
    }

    public CatalogData() {
    }

    /**
     * Mirrors writeToParcel field by field; a new field needs the same read at the same position
     * in both methods.
     */
    protected CatalogData(Parcel in) {
        this.catalogid = in.readLong();
        this.aid = in.readLong();
        this.name = in.readString();
        this.pid = in.readLong();
        this.playcount = in.readInt();
        // Rebuilds the list through SourcePathData.CREATOR, giving an ArrayList, or null when null
        // was written.
        this.sourcepath = in.createTypedArrayList(SourcePathData.CREATOR);
        this.downloadcount = in.readInt();
        this.collectioncount = in.readInt();
        this.sharecount = in.readInt();
        this.changeflag = in.readInt();
        this.ctype = in.readInt();
        this.size = in.readInt();
        this.longtime = in.readInt();
        this.creuid = in.readInt();
        this.dateline = in.readLong();
        this.trailers = in.readInt();
    }

    /**
     * Entry point Android uses to rebuild CatalogData from a Parcel or to size arrays of it, for
     * example when it is passed in an Intent or Bundle.
     */
    public static final Creator<CatalogData> CREATOR = new Creator<CatalogData>() {
        @Override
        public CatalogData createFromParcel(Parcel source) {
            return new CatalogData(source);
        }

        @Override
        public CatalogData[] newArray(int size) {
            return new CatalogData[size];
        }
    };
}
