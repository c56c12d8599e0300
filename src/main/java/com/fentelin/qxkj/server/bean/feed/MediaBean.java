package com.fentelin.qxkj.server.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.fentelin.qxkj.base.server.AccountManager;

import java.io.File;

public class MediaBean implements Parcelable {
	public static final int ADDR_LOCAL = 0;
	public static final int ADDR_XLT = 1;
	public static final int ADDR_QINIU = 2;
	public static final int ADDR_LOCAL_ORG = -1;
	public static final int TYPE_PIC = 0;

	public static final int TYPE_VIDEO = 1;

	/**
	 * 类型 0：图片 1：视频
	 */
	public int itype = TYPE_PIC;
	/**
	 * -1：本地原图
	 */
	public int remote = ADDR_LOCAL_ORG;
	/**
	 * 视频或图片的地址
	 */
	public String filepath;
	@Expose
	public String orgpath;
	/**
	 * 视频封面
	 */
	public CoverInfo videoCover;
	@Expose
	private String mThumbnailPath;
	@Expose
	private String mParentPath;
	@Expose
	private boolean isSelected;

	public int mImageId;
	/** 单位为字节 */
	public int size;
	public long graphtime;
	public int videotime;
	public int height;
	public int width;

	public MediaBean() {
	}

	public MediaBean(int itype) {
		this.itype = itype;
	}

	public int getMediaType() {
		return itype;
	}

	public void setMediaType(int itype) {
		this.itype = itype;
	}

	public int getmSize() {
		return size;
	}

	public void setSize(int mSize) {
		this.size = mSize;
	}

	public int getVideoTime() {
		return videotime;
	}

	public void setVideoTime(int mVideoTime) {
		this.videotime = mVideoTime;
	}

	public int getImageId() {
		return mImageId;
	}

	public void setImageId(int mImageId) {
		this.mImageId = mImageId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * The path accessors use orgpath, not filepath.
	 */
	public String getPath() {
		return orgpath;
	}

	public void setPath(String path) {
		this.orgpath = path;
	}

	/**
	 * Starts a fresh local cover. Both of its paths take the argument, and its size copies this
	 * media's current size, so a later setSize does not reach the cover.
	 */
	public void setCover(String orgpath) {
		videoCover = new CoverInfo();
		videoCover.remote = ADDR_LOCAL;
		videoCover.filepath = orgpath;
		videoCover.orgpath = orgpath;
		videoCover.size = size;
	}

	/**
	 * Marks the existing cover as uploaded. The key goes into filepath, and orgpath keeps the
	 * local path, so genVideoCover then returns the key.
	 */
	public void setCover(String key, int width, int height) {
		if (videoCover != null) {
			videoCover.remote = MediaBean.ADDR_QINIU;
			videoCover.filepath = key;
			videoCover.height = height;
			videoCover.width = width;
		}
	}

	/**
	 * Copies only the location code and the two paths into a new picture bean, so genUrl on the
	 * result follows the cover's remote. Returns null when there is no cover.
	 */
	public MediaBean getCover() {
		if (videoCover == null) {
			return null;
		}
		MediaBean cover = new MediaBean();
		cover.remote = videoCover.remote;
		cover.filepath = videoCover.filepath;
		cover.orgpath = videoCover.orgpath;
		return cover;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public void setThumbnailPath(String path) {
		mThumbnailPath = path;
	}

	public String getParentPath() {
		return mParentPath;
	}

	public void setParentPath(String parentPath) {
		mParentPath = parentPath;
	}

	/**
	 * The modified time is stored in graphtime.
	 */
	public long getModified() {
		return this.graphtime;
	}

	public void setModified(long graphtime) {
		this.graphtime = graphtime;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return "[path = " + orgpath + "],[thumbPath = " + mThumbnailPath + "],"
				+ "[addedTime = "
				+ "],[height = " + height + "],[width = " + width
				+ "],[size = " + size + "]";
	}

	public static final Parcelable.Creator<MediaBean> CREATOR = new Parcelable.Creator<MediaBean>() {
		@Override
		public MediaBean createFromParcel(Parcel in) {
			return new MediaBean(in);
		}

		@Override
		public MediaBean[] newArray(int size) {
			return new MediaBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Parcels carry no field names. This order must match the Parcel constructor exactly, or
		// every later value is read into the wrong field.
		p.writeInt(itype);
		p.writeInt(remote);
		p.writeString(orgpath);
		p.writeString(filepath);
		p.writeString(mThumbnailPath);
		p.writeString(mParentPath);
		p.writeLong(graphtime);
		p.writeInt(videotime);
		p.writeInt(height);
		p.writeInt(width);
		p.writeInt(mImageId);
		p.writeInt(size);
		p.writeInt(isSelected ? 1 : 0);
		// videoCover may be null here; readParcelable then gives null back.
		p.writeParcelable(videoCover, flags);
	}

	public MediaBean(Parcel in) {
		itype = in.readInt();
		remote = in.readInt();
		orgpath = in.readString();
		filepath = in.readString();
		mThumbnailPath = in.readString();
		mParentPath = in.readString();
		graphtime = in.readLong();
		videotime = in.readInt();
		height = in.readInt();
		width = in.readInt();
		mImageId = in.readInt();
		size = in.readInt();
		isSelected = (in.readInt() == 1) ? true : false;
		// CoverInfo's class loader is passed so that the nested object can be recreated.
		videoCover = (CoverInfo) in.readParcelable(CoverInfo.class.getClassLoader());

	}

	public boolean isLocal() {
		return remote == ADDR_LOCAL || remote == ADDR_LOCAL_ORG;
	}

	public String getVideoUrl() {
		if (remote == ADDR_LOCAL || remote == ADDR_LOCAL_ORG) {
			return orgpath;
		} else if (remote == ADDR_QINIU) {
			if (!TextUtils.isEmpty(orgpath)) {
				if (new File(orgpath).exists())
					return orgpath;
			}
		}
		return filepath;
	}

	public String genUrl() {
		if (remote == ADDR_LOCAL) {
			return "file://" + filepath;
		} else if (remote == ADDR_QINIU) {
			return filepath;
		} else if (remote == ADDR_LOCAL_ORG) {
			return "file://" + orgpath;
		}
		return filepath;
	}

	/**
	 * Same mapping for the cover, except that ADDR_LOCAL reads orgpath, which setCover(String)
	 * fills. Returns "" without a cover.
	 */
	public String genVideoCover() {
		if (videoCover == null) {
			return "";
		} else if (videoCover.remote == ADDR_LOCAL) {
			return "file://" + videoCover.orgpath;
		} else if (videoCover.remote == ADDR_QINIU) {
			return videoCover.filepath;
		} else if (videoCover.remote == ADDR_LOCAL_ORG) {
			return "file://" + videoCover.orgpath;
		}
		return videoCover.filepath;
	}

	/**
	 * Only uploaded pictures get a sized URL: key "abc" at 200 by 100 gives
	 * "abc?imageView2/1/w/200/h/100". Other pictures fall back to genUrl(). Videos return their
	 * cover URL, or "" when there is no cover.
	 */
	public String genUrl(int width, int height) {
		if (itype == TYPE_PIC) {
			if (remote == ADDR_QINIU && itype == TYPE_PIC) {
				return String.format("%s?imageView2/1/w/%d/h/%d", filepath,
						width, height);
			} else {
				return genUrl();
			}

		} else {
			if (videoCover != null)
				return genVideoCover();
		}
		return "";
	}

	public static String genQNFullUrl(String key) {
		return String.format("http://%s/%s", AccountManager.getQnDns(), key);
	}

}
