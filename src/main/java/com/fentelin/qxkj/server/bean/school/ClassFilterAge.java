/*
 * Represents an age option for a filter popup: getTitle supplies the label shown and ageid
 * identifies the choice. writeToParcel writes only ageid and text, and the Parcel constructor
 * reads them back in that order.
 */
package com.fentelin.qxkj.server.bean.school;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentelin.qxkj.widget.dialog.FilterPopup;

public class ClassFilterAge extends FilterPopup.FilterPopupBean implements Parcelable {
    private long ageid;
    private String text;


    /**
     * ageid stays 0 here until setAgeid is called.
     */
    public ClassFilterAge(String name) {
        super();
        this.text = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String name) {
        this.text = name;
    }

    public long getAgeid() {
        return ageid;
    }

    public void setAgeid(long ageid) {
        this.ageid = ageid;
    }

    @Override
    public String getTitle() {
        // Never returns null: a missing text is shown as an empty label.
        return text == null ? "" : text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.ageid);
        dest.writeString(this.text);
    }

    protected ClassFilterAge(Parcel in) {
        this.ageid = in.readLong();
        this.text = in.readString();
    }

    public static final Creator<ClassFilterAge> CREATOR = new Creator<ClassFilterAge>() {
        @Override
        public ClassFilterAge createFromParcel(Parcel source) {
            return new ClassFilterAge(source);
        }

        @Override
        public ClassFilterAge[] newArray(int size) {
            return new ClassFilterAge[size];
        }
    };
}
