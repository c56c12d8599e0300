/*
 * Holds one topic as parsed from the server, together with local upload-task fields, and derives
 * display values from it. getCircleMember never returns null because it falls back to the shared
 * CircleMember.EMPTY. getPhotoTime formats graphtime, and isVideo looks only at the first
 * attachment.
 */
package com.fentelin.qxkj.server.bean.feed;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 话题（说说）. Field names match the server's keys; from, taskStatus, taskMessage, appLocalid and
 * countByGift are kept on the device only.
 */
public class Feeds {
	public long tid;
	public String guid;
	public long circle_id;
	public int circle_type;
	public String circle_name;
	public long creuid;
	public String crerealname;
	public String baobaorealname;
	public String gxname;

	public String title;
	public String content;
	public ArrayList<MediaBean> attachinfo;

	/** 照片时间、发布时间、修改时间（秒） */
	public long graphtime;
	public long dateline;
	public long modify_time;

	public int browsecount;
	public int commentcount;
	public int likecount;
	public int ext_is_like;
	public int ext_is_collect;
	/** 1：相册直接发布 */
	public int ispl;
	public int sendtopublic;
	public boolean isUseOriginal;

	public CircleInfo ext_circle;
	public CircleMember ext_member;
	public ArrayList<CommentInfo> ext_topic_comments;
	public ArrayList<GiftRecvDetail> giftdata;
	public ArrayList<GiftRecvDetail> countByGift;

	/** 0 服务器，4 本地上传任务，5 上传完成的任务 */
	public int from;
	/** TaskBase.STATUS_* */
	public int taskStatus;
	public String taskMessage;
	public long appLocalid;

	public CircleMember getCircleMember() {
		return ext_member == null ? CircleMember.EMPTY : ext_member;
	}

	/**
	 * The photo time as "yyyy-MM-dd".
	 */
	public String getPhotoTime() {
		// graphtime is in seconds, so it is scaled to milliseconds. For example, 86400 gives
		// 1970-01-02 in UTC, but the day shown follows the device time zone, not the Locale. A new
		// formatter is built on each call.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(graphtime * 1000));
	}

	public boolean isVideo() {
		// False for a null list, an empty list or a null first entry; later attachments are not
		// checked.
		return attachinfo != null && !attachinfo.isEmpty() && attachinfo.get(0) != null
				&& attachinfo.get(0).itype == MediaBean.TYPE_VIDEO;
	}
}
