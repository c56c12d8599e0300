/*
 * Shows a feed's detail screen as one list: position 0 is the feed, bound through a shared
 * FeedDetailHolder, and each later position is one comment, offset by one. setFeeds must run
 * before any of the comment methods, because it creates the comments list from the feed's
 * ext_topic_comments. The adapter listens to its own comment rows. A click reports the comment to
 * OnCommentActionListener. A long click that CircleApi.canDeleteComment allows asks for
 * confirmation through a reused CommonAlertDialog, then removes the comment locally once the
 * delete call returns without an ApiError.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.CommentTextView;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.feed.FeedsActionHandler;

import java.util.Iterator;
import java.util.LinkedList;

public class FeedDetailAdapter2 extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	private static final int TYPE_FEED = 0;
	private static final int TYPE_COMMENT = 1;
	private CommonAlertDialog actionDialog;
	private LayoutInflater inflater;
	private FeedDetailHolder feedDetailHolder;
	private LinkedList<CommentInfo> comments;
	private Context context;
	
	private PostToParam postParam;
	
    private Feeds feeds;
    /**
     * Resolved from colorPrimary in the constructor and applied to the reply-name link in each
     * comment.
     */
    private int linkColor = 0;

	private static final String SPACE = " ";

	private static final String COLON = ":";

	private OnCommentActionListener commentActionListener = null;

	private CommentTextView.HighlightClickableSpan highlightSpanListener = new CommentTextView.HighlightClickableSpan() {
		@Override
		public void onClick(View widget) {
			((Long) widget.getTag()).longValue();
		}
	};

	public FeedDetailAdapter2(Context context, PostToParam postParam) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.postParam = postParam;
		
        linkColor = ContextCompat.getColor(context, R.color.colorPrimary);
	}

	public void setFeeds(Feeds feeds) {
		// A null feed is ignored, keeping the current feed and comments.
		if(feeds == null) return;

		this.feeds = feeds;
		// A new list replaces the old one, so comments added before this call are dropped.
		comments = new LinkedList<CommentInfo>();
		if (feeds.ext_topic_comments != null) {
			comments.addAll(feeds.ext_topic_comments);
		}
		notifyDataSetChanged();
	}
    public void addComment (CommentInfo comment) {
        comments.add(comment);
        notifyDataSetChanged();
    }
    
	public void addComments(LinkedList<CommentInfo> comments) {
		this.comments.addAll(comments);
		notifyDataSetChanged();
	}

	/**
	 * Unlike setFeeds, this skips every comment whose flag is 1; it reuses the list that setFeeds
	 * created.
	 */
	public void setComments(LinkedList<CommentInfo> comments) {
		this.comments.clear();
		if (comments != null && comments.size() > 0) {
			for (CommentInfo info : comments) {
				if (info.flag != 1) {
					this.comments.add(info);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Without a feed only the header row is counted; with one, each comment adds a row after
		// it, so 3 comments give 4 rows.
		return feeds == null ? 1 : comments.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return feeds;
		}
		// Positions 1 to size map to comments 0 to size-1; any position past the end returns null.
		if (comments != null && position >= 0 && position <= comments.size()) {
			return comments.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep feed and comment rows from being recycled into each other's layouts.
		return position == 0 ? TYPE_FEED : TYPE_COMMENT;
	}

	public void setOnCommentActionListener(OnCommentActionListener commentActionListener) {
		this.commentActionListener = commentActionListener;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getFeedView(View convertView, ViewGroup parent) {
		// One holder is shared by the single feed row. A new view and holder are made only when
		// there is no recycled view or no holder yet, and initViews points the holder at
		// whichever view is used.
		if(convertView == null || feedDetailHolder == null) {
			convertView = inflater.inflate(R.layout.item_feeds_detail, parent, false);
			// The holder gets its own FeedsActionHandler built from the postParam given to the
			// constructor.
			feedDetailHolder = new FeedDetailHolder(context, convertView, new FeedsActionHandler(context, postParam));
			feedDetailHolder.setDetailMode();
		}
		feedDetailHolder.initViews(convertView);
		if(feeds != null) {
			feedDetailHolder.bind(feeds, "");
		}
 		return convertView;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		switch (getItemViewType(position)) {
		case TYPE_FEED:
			convertView = this.getFeedView(convertView, parent);
			break;
		case TYPE_COMMENT:
			convertView = this.getCommentView(position, convertView, parent);
			break;
		default:
			break;
		}
		return convertView;
	}

	public View getCommentView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_feeds_detail_comment, parent, false);
			holder = new CommentViewHolder();

			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.user_logo);

			holder.replyerText = (TextView) convertView
					.findViewById(R.id.replyer);

			holder.commentTimeText = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.contentView = (CommentTextView) convertView
					.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		// The position is shifted down by one because row 0 is the feed.
		CommentInfo info = comments.get(position - 1);

		// Stored so that the click and long-click handlers, which receive only the row view, can
		// find the comment again.
		holder.position = position;

		holder.commentTimeText.setText(DateUtil.parseTime(context,
				info.create_time));
		String replyer = info.getFullGxName();

		holder.replyerText.setText(replyer);
		bindComment(info, holder.contentView);

		// Row listeners are set again on every bind. onClick matches a row by the root id, so a
		// row click reaches the listener only if the row layout's root has that id.
		convertView.setOnClickListener(this);
		convertView.setOnLongClickListener(this);

		ImageLoader.getInstance().displayImage(info.getCircleMember().avatar,
				holder.avatarImage, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
		
		// These tags hold user ids; the reply_uid tag is also set on the content view in
		// bindComment.
		holder.avatarImage.setTag(info.comment_uid);
		holder.replyerText.setTag(info.reply_uid);

		holder.avatarImage.setOnClickListener(this);
		holder.replyerText.setOnClickListener(this);

		return convertView;
	}

	/**
	 * 绑定comment信息
	 * 
	 * @param info
	 * @param textview
	 */
	private void bindComment(CommentInfo info, CommentTextView textview) {
		textview.setTag(info.reply_uid);
		textview.setLinkTextColor(linkColor);
		SpannableStringBuilder sb = new SpannableStringBuilder();

		// A nonzero reply_uid adds 回复, a space, the target's name and a colon, and only the name
		// and colon carry highlightSpanListener. For example, name "A" and content "hi" give "回复
		// A: hi".
		if (info.reply_uid != 0) {
			sb.append("回复").append(SPACE);
			int start = sb.length();
			String name = TextUtils.isEmpty(info.reply_realname) ? "" : info.reply_realname;
			sb.append(name).append(COLON);
			sb.setSpan(highlightSpanListener, start, sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		String content = info.content;
		// The content always follows a space, so a comment that is not a reply starts with a
		// leading space.
		sb.append(SPACE).append(content);
		textview.setText(sb, TextView.BufferType.SPANNABLE);
	}

	static class CommentViewHolder {
		ImageView avatarImage;
		TextView replyerText;
		TextView commentTimeText;
		CommentTextView contentView;
		int position;
	}

	public void setViewSelected(View v, boolean selected) {
		
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.user_logo:
		case R.id.replyer:
			((Long) v.getTag()).longValue();
			break;
		case R.id.root: {
			if (commentActionListener != null) {
				CommentViewHolder holder = (CommentViewHolder) v.getTag();
				int position = holder.position;
				CommentInfo info = comments.get(position - 1);
				// The listener receives the comment's tid, its author uid, the display name, the
				// list position and the row's current height.
				commentActionListener.onCommentClicked(info.tid, info.comment_uid, info.getFullGxName(), position, v.getHeight());
			}
		}
			break;
		}
	}
	
	public interface OnCommentActionListener {
		void onCommentClicked(long sn, long targetUid, String replyer, int position, int viewHeight);
	}

	@Override
	public boolean onLongClick(View v) {
		// The tag holds the CommentViewHolder set in getCommentView. Returning true below consumes
		// the long click whether or not a dialog is shown.
		CommentViewHolder holder = (CommentViewHolder) v.getTag();
		int position = holder.position;
		final CommentInfo info = comments.get(position - 1);
		if (CircleApi.canDeleteComment(feeds, info.comment_uid)) {
			showConfirmDialog(R.string.alter_comment_delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleApi.deleteComment(info, new ResponseCallback<Object>() {
						@Override
						public void onResponse(Object response, ApiError api) {
							// A null ApiError counts as success; only the first comment with the
							// same comment_id is removed.
							if (api == null) {
								Iterator<CommentInfo> iterator = comments.iterator();
								while (iterator.hasNext()) {
									if (info.comment_id == iterator.next().comment_id) {
										iterator.remove();
										notifyDataSetChanged();
										break;
									}
								}
							}
						}
					});
					// The dialog is closed as soon as the delete request starts, not when it
					// finishes.
					actionDialog.dismiss();
				}
			});
		}
		return true;
	}
	private void showConfirmDialog(int strId, View.OnClickListener listener) {
        // The dialog and its negative button are built once. The message and positive listener are
        // replaced on every call, so each confirmation acts on the comment it was opened for.
        if (actionDialog == null) {
            actionDialog = new CommonAlertDialog(context);
            actionDialog.setTitle(R.string.main_prompt);
            actionDialog.setCancelable(false);
            actionDialog.setNegativeButton(context.getString(android.R.string.no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionDialog.dismiss();
                        }
                    });
        }
        actionDialog.setMessage(strId);
        actionDialog.setPositiveButton(context.getString(android.R.string.yes), listener);
        actionDialog.show();
    }
}
