/*
 * Describes a course-list query, turns it into the JSON body and endpoint for the course list
 * service, and parcels itself so the same query can be handed on. In getReqParams, the list type
 * chosen at construction decides whether a category type code or a single flag such as hot or
 * mycourse is sent. That call also writes the chosen value back into the fields. Optional filters
 * use -1, null or empty to mean "leave out", while ordertype, getcount, page and cattype are
 * always sent.
 */
package com.fentelin.qxkj.server.bean.school;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentelin.qxkj.base.util.JsonObjUtil;

public class ReqClassList implements Parcelable, IBaseReq {
    /**
     * -1 means no category filter, and getReqParams then omits catid.
     */
    private long catid = -1;
    private int recommend;
    /**
     * Defaults to 1 but is only sent when the list type is HOT.
     */
    private int hot = 1;
    private int mycourse;
    private int myupload;
    private int age = -1; //-1不获取年龄
    private int getcount;
    private int mystudy;
    private int page;

    public static final int BASIS_LAST = 0;//最新
    public static final int BASIS_HOT = 1;//最热
    /**
     * 排序：0：最新，1：最热 ,默认最热
     */
    private int ordertype = 1;

    /**
     * Derived from the list type for ALL (0), LSG (1) and EXPERIMENTAL (2); for other types it
     * keeps its current value, which is 0 unless set.
     */
    private int  cattype;
    /**
     * 课程名称 用于搜索
     */
    private String title;

    /**
     * Carried through parcels and accessors but not added to the request body.
     */
    private boolean isAllClassType;
    /**
     * 课程分类里的课程
     */
    private ClassListType classListType;

    /**
     * Like the other constructors, this one leaves catid and age at -1, so those filters stay off
     * until set.
     */
    public ReqClassList(ClassListType classListType, boolean isAllClassType) {
        this.classListType = classListType;
        this.isAllClassType = isAllClassType;
    }

    /**
     * Takes BASIS_LAST or BASIS_HOT; the value is sent unchanged as ordertype.
     */
    public ReqClassList(ClassListType classListType, int ordertype) {
        this.classListType = classListType;
        this.ordertype = ordertype;
    }
    public ReqClassList(ClassListType classListType) {
        this.classListType = classListType;
    }
    private static final String CLASS_LIST_URL="classroom.php?mod=courselist&cmdcode=32";

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the list type arrives as an
     * ordinal, with -1 standing for null.
     */
    protected ReqClassList(Parcel in) {
        this.catid = in.readLong();
        this.recommend = in.readInt();
        this.hot = in.readInt();
        this.mycourse = in.readInt();
        this.myupload = in.readInt();
        this.age = in.readInt();
        this.getcount = in.readInt();
        this.mystudy = in.readInt();
        int tmpClassListType = in.readInt();
        // Maps -1 back to null; any other value indexes values(), so it depends on the enum order
        // that was in place when the parcel was written.
        this.classListType = tmpClassListType == -1 ? null : ClassListType.values()[tmpClassListType];
        this.page = in.readInt();
        this.title = in.readString();
        this.cattype = in.readInt();
        this.ordertype = in.readInt();
        // The boolean travels as one byte: 1 for true, 0 for false.
        this.isAllClassType=in.readByte() !=0;
    }

    /**
     * Resets only the ordering back to hot first; catid, age, title and page keep their values.
     */
    public void cleanFilterField() {
        this.ordertype = 1;
    }

    public long getCatid() {
        return catid;
    }

    public void setCatid(long catid) {
        this.catid = catid;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getMycourse() {
        return mycourse;
    }

    public void setMycourse(int mycourse) {
        this.mycourse = mycourse;
    }

    public int getMyupload() {
        return myupload;
    }

    public void setMyupload(int myupload) {
        this.myupload = myupload;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGetcount() {
        return getcount;
    }

    public void setGetcount(int getcount) {
        this.getcount = getcount;
    }

    public int getMystudy() {
        return mystudy;
    }

    public void setMystudy(int mystudy) {
        this.mystudy = mystudy;
    }

    public ClassListType getClassListType() {
        return classListType;
    }

    public void setClassListType(ClassListType classListType) {
        this.classListType = classListType;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCattype() {
        return cattype;
    }

    public void setCattype(int cattype) {
        this.cattype = cattype;
    }

    public int getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public boolean isAllClassType() {
        return isAllClassType;
    }

    public void setIsAllClassType(boolean isLswl) {
        this.isAllClassType = isLswl;
    }

    public static final Parcelable.Creator<ReqClassList> CREATOR = new Parcelable.Creator<ReqClassList>() {
        @Override
        public ReqClassList createFromParcel(Parcel source) {
            return new ReqClassList(source);
        }

        @Override
        public ReqClassList[] newArray(int size) {
            return new ReqClassList[size];
        }
    };

    /**
     * Example: type HOT with every other field at its default gives hot=1, ordertype=1,
     * getcount=0, page=0 and cattype=0, while catid, age and title are left out. The switch also
     * stores the chosen values into the fields, so a later writeToParcel carries them.
     */
    @Override
    public String getReqParams() {

        JsonObjUtil jsonUtil = JsonObjUtil.getInstance();
        // classListType must be non-null here, because switching on a null enum throws
        // NullPointerException.
        switch (classListType) {
            case ALL:
                // Category types only set cattype, which is added after the switch.
                cattype = 0;
                break;
            case LSG:
            cattype = 1;
            break;
            case EXPERIMENTAL:
                cattype = 2;
                break;
            // Flag types add one flag set to 1 and leave cattype as it was, so it is still sent
            // with its earlier value.
            case RECOMMEND:
                recommend = 1;
                jsonUtil.addParam("recommend", recommend);
                break;
            case HOT:
                hot = 1;
                jsonUtil.addParam("hot", hot);
                break;
            case MY_COURSE:
                mycourse = 1;
                jsonUtil.addParam("mycourse", mycourse);
                break;
            case MY_UPLOAD:
                myupload = 1;
                jsonUtil.addParam("myupload", myupload);
                break;
            case MY_JOIN:
                mystudy = 1;
                jsonUtil.addParam("mystudy", mystudy);
                break;
        }
        // Optional filters are added only when they differ from their sentinel: -1 for catid and
        // age, null or empty for title.
        if (catid != -1) {
            jsonUtil.addParam("catid", catid);
        }
        if (age !=-1) {
            jsonUtil.addParam("age", age);
        }
        // Ordering, count and page are sent even when they are zero.
        jsonUtil.addParam("ordertype",ordertype);
        jsonUtil.addParam("getcount", getcount);
        jsonUtil.addParam("page", page);
        if (title != null && !title.isEmpty()) {
            jsonUtil.addParam("title", title);
        }

        // Sent for every list type, so a flag type still carries cattype, which is 0 unless set
        // earlier.
        jsonUtil.addParam("cattype", cattype);
        return jsonUtil.toJsonString();
    }

    @Override
    public String getReqUrl() {
        return CLASS_LIST_URL;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.catid);
        dest.writeInt(this.recommend);
        dest.writeInt(this.hot);
        dest.writeInt(this.mycourse);
        dest.writeInt(this.myupload);
        dest.writeInt(this.age);
        dest.writeInt(this.getcount);
        dest.writeInt(this.mystudy);
        // Saved by ordinal, so reordering ClassListType constants changes which type a stored
        // parcel maps back to.
        dest.writeInt(this.classListType == null ? -1 : this.classListType.ordinal());
        dest.writeInt(this.page);
        dest.writeString(this.title);
        dest.writeInt(this.cattype);
        dest.writeInt(this.ordertype);
        dest.writeByte(this.isAllClassType ? (byte) 1 : (byte) 0);
    }

    /**
     * The first three constants name course categories mapped to cattype codes; the rest each
     * select one flag parameter in getReqParams.
     */
    public enum ClassListType {
        /**
         * 全部
         */
        ALL,
        /**
         * 亲子歌舞
         */
        LSG,
        /**
         * 育儿艺术
         */
        EXPERIMENTAL,
        RECOMMEND,HOT,MY_COURSE,MY_UPLOAD,MY_JOIN

    }
}
