/*
 * Carries the target of a post between screens: the circle's id, type and name, plus the feed and
 * comment being replied to, a count, a height and a media type. It can be filled from a Feeds,
 * copied with clone, and passed in a Parcel. The Parcel constructor must read fields in the same
 * order that writeToParcel writes them.
 */
package com.fentelin.qxkj.server.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a post, a comment or a screen is aimed: the circle, and the feed or comment within it.
 */
public class PostToParam implements Parcelable, Cloneable {
	public long circleId;
	public int circleType;
	public String name;
	public long tid;
	public String guid;
	/** 被回复者的用户ID */
	public long commentUID;
	public int count;
	public int height;
	/** 0 图片，1 视频，3 相册，4 文字 */
	public int mediaType;

	public PostToParam() {
	}

	public PostToParam(int circleType, long circleId, String name) {
		this.circleType = circleType;
		this.circleId = circleId;
		this.name = name;
	}

	/**
	 * Copies the circle and feed keys but not name. mediaType becomes 1 only for a video and is
	 * otherwise left as it was, so a reused object can keep an older value.
	 */
	public void setPostToParam(Feeds feeds) {
		circleId = feeds.circle_id;
		circleType = feeds.circle_type;
		tid = feeds.tid;
		guid = feeds.guid;
		if (feeds.isVideo()) {
			mediaType = 1;
		}
	}

	/**
	 * Checks only the circle id; tid and guid may still be unset.
	 */
	public boolean isValid() {
		return circleId > 0;
	}

	@Override
	public PostToParam clone() {
		try {
			return (PostToParam) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes: long, int, string, long, string, long, then
	 * three ints.
	 */
	private PostToParam(Parcel in) {
		circleId = in.readLong();
		circleType = in.readInt();
		name = in.readString();
		tid = in.readLong();
		guid = in.readString();
		commentUID = in.readLong();
		count = in.readInt();
		height = in.readInt();
		mediaType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeLong(circleId);
		p.writeInt(circleType);
		p.writeString(name);
		p.writeLong(tid);
		p.writeString(guid);
		p.writeLong(commentUID);
		p.writeInt(count);
		p.writeInt(height);
		p.writeInt(mediaType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PostToParam> CREATOR = new Parcelable.Creator<PostToParam>() {
		@Override
		public PostToParam createFromParcel(Parcel in) {
			return new PostToParam(in);
		}

		@Override
		public PostToParam[] newArray(int size) {
			return new PostToParam[size];
		}
	};
}
