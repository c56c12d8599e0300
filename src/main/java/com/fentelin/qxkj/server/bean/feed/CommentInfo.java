/*
 * One comment on a topic, used both as the fields of a request and as a parsed result, alongside
 * the post, list and delete endpoint constants. The three-argument constructor builds a new
 * comment. getFullGxName and getCircleMember give display values that never come back null.
 */
package com.fentelin.qxkj.server.bean.feed;

import android.text.TextUtils;

public class CommentInfo {
	public static final String URL_POST = "topic.php?mod=addtopiccomment&cmdcode=80";
	public static final String URL_LIST = "topic.php?mod=gettopiccommentsbytopicid&cmdcode=82";
	public static final String URL_DELETE = "topic.php?mod=deletetopiccomment&cmdcode=84";
	public static final String KEY_CGUID = "cguid";

	public final static int COMMENT_NORMAL = 0;
	public final static int COMMENT_DELETEED = 1;

	public long comment_id;
	public long tid;
	public String guid;
	public long comment_uid;

	public String operator;
	public long circle_id; // 结果返回时，要用此参数判断是发给哪个班级的 不是必要参数
	public long reply_uid; // 被回复者的用户ID 不是必要参数
	public long reply_comment_id; // 回复该评论的评论ID 不是必要参数

	public long baobao_id; // 评论者当前选择的宝宝ID
	public String baobao_name; // 评论者当前选择的宝宝昵称
	public String gxid;
	public String gxname;

	public String localid; // 本地唯一ID 不是必要参数
	public String content;

	public int is_report; // 此评论在管理员操作机制下， 是否被不当举报
	public int flag; // 观察当前评论是否被删除(此字段在获取时候有效)

	public long create_time;
	public long modify_time;

	public String reply_realname;
	public String comment_realname;

	public int ttype; // 评论拓展关系，为0则表示普通评论，否则表示评论拓展包传输方式的伴随参数，为CID表示宝币奖励返回，包括宝币是否发送，发送个数等，其结构体为CIDObject

	public CircleMember ext_comment_member;

	public CommentInfo(long tid, long reply_uid, String content) {
		super();
		this.tid = tid;
		// reply_uid keeps its default of 0 unless the argument is positive, so 0 or a negative id
		// both mean the comment replies to no one.
		if (reply_uid > 0) {
			this.reply_uid = reply_uid;
		}
		this.content = content;
	}

	public CommentInfo() {
		super();
	}

	/**
	 * 获取：XXX家长
	 */
	public String getFullGxName() {
		String ret = "";
		// A non-empty comment_realname wins. Otherwise the result joins the baby name and the
		// relation name, with each empty part becoming "". For example, baobao_name "Tom" with
		// gxname null gives "Tom", and both empty give "".
		if (TextUtils.isEmpty(comment_realname)) {
			String gx = TextUtils.isEmpty(gxname) ? "" : gxname;
			ret = String.format("%s%s", TextUtils.isEmpty(baobao_name) ? "" : baobao_name, gx);
		} else {
			ret = comment_realname;
		}
		return ret;
	}

	/**
	 * Returns the shared CircleMember.EMPTY when no member came with the comment, so the result is
	 * never null.
	 */
	public CircleMember getCircleMember() {
		return ext_comment_member == null ? CircleMember.EMPTY
				: ext_comment_member;
	}
}
