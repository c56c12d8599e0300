/*
 * Renders a feed's visible comments as a vertical stack of reusable rows, each holding an avatar
 * and one spannable line of author, optional reply target and content. setCommonInfo copies the
 * feed's comments minus those with flag 1, keeps only a weak reference to the feed, and then shows
 * or hides the container and binds the rows. Rows are inflated only when more are needed and
 * surplus rows are hidden rather than removed. Each text view and avatar carries its comment index
 * as a tag, which the shared click, long-click and name-span listeners use to find the comment.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CommentTextView;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.feed.FeedsActionHandler;
import com.fentelin.qxkj.ui.feed.FeedsCommentActivity;
import com.fentelin.qxkj.ui.user.LoginGuard;
import com.fentelin.qxkj.ui.user.ShowPersonalInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommentContainerLayout extends LinearLayout {

	/**
	 * 最大可见的评论数
	 */
	private static final int MAX_VISIBLE_COMMENTS = 100;

	/**
	 * 链接文字颜色(主色）
	 */
	private static int linkColor = 0;

	/**
	 * Created in setCommonInfo, so row inflation depends on that call having run first.
	 */
	private LayoutInflater inflater;
	/**
	 * Filtered copy of the feed's comments; its indices are the tags stored on the row views.
	 */
	private ArrayList<CommentInfo> comments;
	/**
	 * Weak so the row does not keep a feed alive; every listener returns early once it has been
	 * cleared.
	 */
	private WeakReference<Feeds> feedsRef;
	/**
	 * 动态评论视图
	 */
	private ArrayList<View> commentViews;
	/**
	 * Optional; without it a long press consumes the event but deletes nothing.
	 */
	private FeedsActionHandler feedActionListener;
	private Context context;

	/**
	 * 评论显示的分割符
	 */
	private static final String COLON = ":";
	private static final String SEPARATOR_SPACE = " ";

	/**
	 * One span instance is shared by every row; the tag of the clicked view picks the comment, and
	 * the author's profile is opened.
	 */
	private CommentTextView.HighlightClickableSpan userNameClickSpan = new CommentTextView.HighlightClickableSpan() {
		@Override
		public void onClick(View view) {
			if (feedsRef.get() == null) {
				return;
			}
			int position = (Integer) view.getTag();
			CommentInfo comment = comments.get(position);
			ShowPersonalInfoActivity.start(context, comment.comment_uid, comment.getFullGxName(), comment
					.getCircleMember().avatar);
		}
	};

	/**
	 * Opens the reply target's profile, passing an empty name when none is set and always an empty
	 * avatar.
	 */
	private CommentTextView.HighlightClickableSpan replyUserClickSpan = new CommentTextView.HighlightClickableSpan() {
		@Override
		public void onClick(View view) {
			if (feedsRef.get() == null) {
				return;
			}
			int position = (Integer) view.getTag();
			CommentInfo comment = comments.get(position);
			ShowPersonalInfoActivity.start(context, comment.reply_uid,
					TextUtils.isEmpty(comment.reply_realname) ? "" : comment.reply_realname, "");
		}
	};

	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (feedsRef.get() == null) {
				return;
			}
			int position = (Integer) view.getTag();
			CommentInfo comment = comments.get(position);
			ShowPersonalInfoActivity.start(context, comment.comment_uid, comment.getFullGxName(), comment
					.getCircleMember().avatar);
		}
	};

	/**
	 * The login check runs first, so a logged-out user is sent there before the comment is looked
	 * at at all.
	 */
	private OnClickListener commentClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (LoginGuard.requireLogin(0, context)) {
				return;
			}
			if (feedsRef.get() == null) {
				return;
			}
			int position = (Integer) v.getTag();
			CommentInfo comment = comments.get(position);
			// A comment id of 0 or below marks a local comment not yet accepted by the server, so
			// it cannot be replied to.
			if (comment.comment_id <= 0L) {
				XLTToast.makeText(context, R.string.comment_uploading).show();
				return;
			}
			int[] location1 = new int[2];
			v.getLocationOnScreen(location1);
			int[] location2 = new int[2];
			((View) getParent().getParent()).getLocationOnScreen(location2);
			// Vertical distance from the grandparent's top to the tapped comment, e.g. comment at
			// y 900 and grandparent at y 300 gives 600, passed on as the dialog height.
			int dialogHeight = location1[1] - location2[1];
			PostToParam param = new PostToParam();
			param.circleId = feedsRef.get().circle_id;
			param.tid = feedsRef.get().tid;
			param.guid = feedsRef.get().guid;
			param.commentUID = comment.comment_uid;
			param.name = comment.getFullGxName();
			param.height = dialogHeight;
			FeedsCommentActivity.start(context, param);
		}
	};

	/**
	 * Returns true on every path so the long press never also fires the normal click.
	 */
	private OnLongClickListener commentLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (LoginGuard.requireLogin(0, context)) {
				return true;
			}
			if (feedActionListener != null && feedsRef.get() != null) {
				int position = (Integer) v.getTag();
				CommentInfo comment = comments.get(position);
				if (CircleApi.canDeleteComment(feedsRef.get(), comment.comment_uid)) {
					// The feed's guid is copied onto the comment so the delete handler knows which
					// feed it belongs to.
					comment.guid = feedsRef.get().guid;
					feedActionListener.deleteComment(comment);
				}
			}
			return true;
		}
	};

	public CommentContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Starts with room for one row; rows are added lazily by populateViews.
		commentViews = new ArrayList<View>(1);
		// linkColor is static, so the primary color is read once from the first context and shared
		// by all instances; 0 means not loaded yet.
		if (linkColor == 0) {
			linkColor = ContextCompat.getColor(context, R.color.colorPrimary);
		}
		setOrientation(LinearLayout.VERTICAL);
	}

	public CommentContainerLayout(Context context) {
		// The delegated constructor already set the context and color, so the repeated steps here
		// change nothing.
		this(context, null);
		this.context = context;
		if (linkColor == 0) {
			linkColor = ContextCompat.getColor(context, R.color.colorPrimary);
		}
	}

	public void setCommonInfo(Feeds feeds) {
		// A fresh list is built each call, so comments hidden by the adapter's hideComment (flag
		// 1) vanish on the next bind.
		comments = new ArrayList<CommentInfo>();
		for (CommentInfo comment : feeds.ext_topic_comments) {
			if (comment.flag != 1) {
				comments.add(comment);
			}
		}
		feedsRef = new WeakReference<Feeds>(feeds);
		inflater = LayoutInflater.from(context);
		updateVisibility();
	}

	public void setOnFeedsClickListener(FeedsActionHandler onClickListener) {
		feedActionListener = onClickListener;
	}

	private void updateVisibility() {
		// Before setCommonInfo the list is null and the container stays gone.
		if (comments == null || comments.isEmpty()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			populateViews();
		}
	}

	private void populateViews() {
		// At most 100 rows are bound. For example, binding 3 comments creates 3 rows; a later bind
		// of 1 reuses row 0 and hides rows 1 and 2.
		final int N = Math.min(MAX_VISIBLE_COMMENTS, comments.size());

		if (commentViews.size() < N) {
			final int newViewsNeeded = N - commentViews.size();
			for (int i = 0; i < newViewsNeeded; i++) {
				// Inflated without a parent; the layout params passed to addView supply its
				// sizing.
				View view = inflater.inflate(R.layout.item_feeds_comment, null);
				CommentTextView commentView = (CommentTextView) view.findViewById(R.id.comment);
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				commentView.setLinkTextColor(linkColor);
				addView(view, layoutParams);
				commentView.setOnClickListener(commentClickListener);
				commentView.setOnLongClickListener(commentLongClickListener);
				commentViews.add(view);
			}
		}

		for (int i = 0; i < N; i++) {
			View view = commentViews.get(i);
			view.setVisibility(View.VISIBLE);
			CommentTextView commentView = (CommentTextView) view.findViewById(R.id.comment);
			CommentInfo comment = comments.get(i);
			bindComment(comment, commentView, i);
			ImageView avatar = (ImageView) view.findViewById(R.id.user_logo);
			// The tag is refreshed on every bind because a row's position can change between
			// feeds.
			avatar.setTag(i);
			avatar.setOnClickListener(avatarClickListener);
			ImageLoader.getInstance().displayImage(comment.getCircleMember().avatar, avatar,
					ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
		}

		if (commentViews.size() > N) {
			for (int i = N; i < commentViews.size(); i++) {
				View view = commentViews.get(i);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * With reply_uid 0, name "A" and content "hi", the text is "A: hi" with the author span over
	 * "A:". With a reply target "B" it becomes "A 回复 B: hi", the author span covering "A" and the
	 * reply span covering "B:".
	 */
	public void bindComment(CommentInfo comment, CommentTextView v, int position) {
		v.setVisibility(View.VISIBLE);
		v.setTag(position);
		String name = comment.getFullGxName();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (null != name) {
			ssb.append(name);
		}
		if (comment.reply_uid == 0) {
			ssb.append(COLON);
		}
		// Set before the reply part is appended, so the span covers only the name and, when there
		// is no reply target, its colon.
		ssb.setSpan(userNameClickSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (comment.reply_uid != 0) {
			ssb.append(SEPARATOR_SPACE).append("回复").append(SEPARATOR_SPACE);
			int start = ssb.length();
			String replyName = TextUtils.isEmpty(comment.reply_realname) ? "" : comment.reply_realname;
			ssb.append(replyName).append(COLON);
			ssb.setSpan(replyUserClickSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		String content = comment.content;
		// Content always follows a single space, after either the author's or the reply target's
		// colon.
		ssb.append(SEPARATOR_SPACE).append(content);
		v.setText(ssb, TextView.BufferType.SPANNABLE);
	}

	/**
	 * 评论项单击事件监听器
	 */
	public interface OnCommentItemClickListener {
		/**
		 * 单击动作处理。
		 * 
		 * @param position
		 *            被单击的评论位置。
		 * @param view
		 *            被单击的视图。
		 */
		void onItemClick(int position, View view);
	}
}
