/*
 * Describes a video cover image and carries it between components in a Parcel. The fields are
 * public and are set directly. The private Parcel constructor is reached only through CREATOR.
 */
package com.fentelin.qxkj.server.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频封面
 */
public class CoverInfo implements Parcelable {
	public int remote;
	public String filepath;
	public String orgpath;
	public int size;
	public int height;
	public int width;

	public CoverInfo() {
	}

	/**
	 * Reads in the same order that writeToParcel writes: int, two strings, then three ints. A swap
	 * here would shift every later value.
	 */
	private CoverInfo(Parcel in) {
		remote = in.readInt();
		filepath = in.readString();
		orgpath = in.readString();
		size = in.readInt();
		height = in.readInt();
		width = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(remote);
		p.writeString(filepath);
		p.writeString(orgpath);
		p.writeInt(size);
		p.writeInt(height);
		p.writeInt(width);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CoverInfo> CREATOR = new Parcelable.Creator<CoverInfo>() {
		@Override
		public CoverInfo createFromParcel(Parcel in) {
			return new CoverInfo(in);
		}

		@Override
		public CoverInfo[] newArray(int size) {
			return new CoverInfo[size];
		}
	};
}
