/*
 * Shows one feed as a list: position 0 is the feed header and every later position is one comment.
 * setFeeds supplies the feed and seeds the comment list, and the add and refresh methods change it
 * later. getView picks the header or comment layout by position, and comment rows register this
 * adapter as their click and long-click handler. A long click can open a shared confirm dialog
 * that deletes a comment through CircleApi and drops it from the list once the call succeeds.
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

public class FeedDetailAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * View type ids returned by getItemViewType; they must stay in the range 0 to
     * getViewTypeCount() - 1.
     */
    private final static int TYPE_DETAIL = 0;
    private final static int TYPE_COMMENT = 1;

    private static final String SPACE = " ";
    private static final String COLON = ":";

    /**
     * Comments in display order; row n shows index n - 1. It is created only in setFeeds, so the
     * add and refresh methods need setFeeds to have run first with a non-null feed.
     */
    private LinkedList<CommentInfo> comments;
    private Feeds feeds;
    private Context context;
    private LayoutInflater inflater;
    private int linkColor = 0;
    private CommentClickListener listener = null;
    /**
     * Binder for the single header row, created lazily in getHeaderView and kept for the adapter's
     * lifetime.
     */
    private FeedsItemBinder headerHolder;
    private PostToParam postParam;
    /**
     * Built on first use by showConfirmDialog and reused for every later prompt.
     */
    private CommonAlertDialog confirmDialog;

    public FeedDetailAdapter(Context context, PostToParam postParam) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.postParam = postParam;
        linkColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /**
     * A null feed is ignored, leaving the current feed and comments unchanged. A non-null feed
     * replaces the comment list with a new copy of its ext_topic_comments, or an empty list if
     * there are none; no flag filtering happens here.
     */
    public void setFeeds(Feeds newFeeds) {
        if (newFeeds != null) {
            feeds = newFeeds;
            comments = new LinkedList<CommentInfo>();
            if (newFeeds.ext_topic_comments != null) {
                 comments.addAll(newFeeds.ext_topic_comments);
            }
            notifyDataSetChanged();
        }
    }

    public void addComment(CommentInfo commentInfo) {
        comments.add(commentInfo);
        notifyDataSetChanged();
    }

    public void addComments(LinkedList<CommentInfo> appendlist) {
        comments.addAll(appendlist);
        notifyDataSetChanged();
    }

    /**
     * Unlike setFeeds, this skips every comment whose flag equals 1. A null or empty list just
     * clears the rows, leaving only the header.
     */
    public void refreshComments(LinkedList<CommentInfo> list) {
        comments.clear();
        if (list != null && list.size() > 0) {
            for (CommentInfo c : list) {
                if (c.flag != 1) {
                    comments.add(c);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The header always takes one row. With 3 comments this returns 4: position 0 is the feed
        // and positions 1 to 3 map to comments 0 to 2.
        return feeds == null ? 1 : comments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0)
            return feeds;
        // Position p maps to comments[p - 1], so the upper bound is size inclusive. For size 3, p
        // = 3 reads index 2.
        if (null != comments && position >= 0 && position <= comments.size())
            return comments.get(position - 1);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_DETAIL : TYPE_COMMENT;
    }

    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two constants TYPE_DETAIL and TYPE_COMMENT.
        return 2;
    }

    public View getHeaderView(View convertView, ViewGroup parent) {
        // One holder is shared for the header; initViews points it at whichever view the list
        // hands back.
        if (convertView == null || headerHolder == null) {
            // A new header is inflated when the list gives no view to reuse or no binder exists
            // yet. After that the same binder is kept and re-pointed at the view.
            convertView = inflater.inflate(R.layout.item_circle_feeds_detail, parent, false);
            headerHolder = new FeedsItemBinder(context, convertView, new FeedsActionHandler(context, postParam));
        }
        headerHolder.initViews(convertView);
        if (feeds != null) {
            headerHolder.setFeeds(feeds);
        }
        return convertView;
    }

    public View getCommentView(final int position, View convertView, ViewGroup parent) {
        CommentHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feeds_detail_comment, parent, false);
            holder = new CommentHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_logo);
            holder.replyerName = (TextView) convertView.findViewById(R.id.replyer);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.content = (CommentTextView) convertView.findViewById(R.id.comment);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        // Positions start at 1 for comments because row 0 is the header.
        CommentInfo info = comments.get(position - 1);
        // Stored so onClick and onLongClick can find this row's comment from the view tag without
        // a position argument.
        holder.position = position;
        holder.time.setText(DateUtil.parseTime(context, info.create_time));
        String gxName = info.getFullGxName();
        holder.replyerName.setText(gxName);
        bindCommentContent(info, holder.content);

        // The row's click and long-click both go back to this adapter, which reads the
        // CommentHolder tag set above.
        convertView.setOnClickListener(this);
        convertView.setOnLongClickListener(this);
        ImageLoader.getInstance().displayImage(info.getCircleMember().avatar,
                holder.avatar,
                ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        // The avatar carries the commenter's id and the name carries the replied user's id, both
        // as Long tags that onClick unboxes.
        holder.avatar.setTag(Long.valueOf(info.comment_uid));
        holder.replyerName.setTag(Long.valueOf(info.reply_uid));
        holder.avatar.setOnClickListener(this);
        holder.replyerName.setOnClickListener(this);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        // Header and comment layouts differ, so the recycled view must match the type for this
        // position.
        switch (type) {
            case TYPE_DETAIL:
                view = getHeaderView(view, parent);
                break;
            case TYPE_COMMENT:
                view = getCommentView(position, view, parent);
                break;
        }
        return view;
    }

    private void bindCommentContent(CommentInfo comment, CommentTextView commentTextView) {

        // The replySpan click handler reads this Long tag from the widget.
        commentTextView.setTag(Long.valueOf(comment.reply_uid));
        commentTextView.setLinkTextColor(linkColor);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A zero reply_uid means a plain comment with no reply prefix. Otherwise the text gets a
        // fixed prefix, a space, the replied user's name and a colon.
        if(comment.reply_uid != 0) {
            ssb.append("\u56de\u590d").append(SPACE);
            int s = ssb.length();
            String replyer = TextUtils.isEmpty(comment.reply_realname) ? "" : comment.reply_realname;
            ssb.append(replyer)
                    .append(COLON);
            int e = ssb.length();
            // The span covers only the name and colon. For reply_realname "Ann" and content "hi",
            // the text is prefix, space, "Ann:", space, "hi", and only "Ann:" is clickable.
            ssb.setSpan(replySpan, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String replyTxt = comment.content;
        // The content always follows a space, so a comment without a reply starts with one, e.g. "
        // hi".
        ssb.append(SPACE)
                .append(replyTxt);
        commentTextView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Cached child views of a comment row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    static class CommentHolder {
        ImageView avatar;
        TextView replyerName;
        TextView time;
        CommentTextView content;
        int position;
    }

    private CommentTextView.HighlightClickableSpan replySpan = new CommentTextView.HighlightClickableSpan() {

        @Override
        public void onClick(View widget) {
            // The tag holds the replied user's id; no further action is taken.
            long uid = (Long) widget.getTag();
        }
    };


    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.user_logo || vid == R.id.replyer) {
            // The tag holds the user's id; no further action is taken.
            long uid = (Long) v.getTag();
        }
        // Only the comment row's root view sends the tapped comment to the listener, along with
        // the row height so the caller can place its reply input.
        if (vid == R.id.root) {
            if (listener != null) {
                CommentHolder ch = (CommentHolder) v.getTag();
                int pos = ch.position;
                CommentInfo comment = comments.get(pos - 1);
                listener.onCommentClick(comment.tid, comment.comment_uid, comment.getFullGxName(), pos,
                        v.getHeight());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks are only set on comment rows, so the tag here is always a CommentHolder.
        CommentHolder ch = (CommentHolder) v.getTag();
        int pos = ch.position;
        final CommentInfo comment = comments.get(pos - 1);
        // Users who fail canDeleteComment get no dialog, but the long click is still consumed.
        if (CircleApi.canDeleteComment(feeds, comment.comment_uid)) {
            showConfirmDialog(R.string.alter_comment_delete, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The request starts when the positive button is tapped. The dialog is
                    // dismissed right away, without waiting for the response.
                    CircleApi.deleteComment(comment, new ResponseCallback<Object>() {

                        @Override
                        public void onResponse(Object object, ApiError error) {
                            if (error == null) {
                                Iterator<CommentInfo> iterator = comments.iterator();
                                while (iterator.hasNext()) {
                                    // Matches by comment_id, not object identity, so the right
                                    // entry is removed even after the list was refreshed with new
                                    // objects. break stops iterating after the first match.
                                    if (comment.comment_id == iterator.next().comment_id) {
                                        iterator.remove();

                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    confirmDialog.dismiss();
                }
            });
        }
        // Returning true keeps a normal click from firing after the long press.
        return true;
    }

    public interface CommentClickListener {
        void onCommentClick(long topicId, long userId, String name, int position, int height);
    }

    /**
     * The dialog is built once with a title, a negative button that only dismisses, and no
     * back-key cancel. Each call then sets its own message and positive listener.
     */
    private void showConfirmDialog(int msgId, View.OnClickListener positiveListener) {
        if (confirmDialog == null) {
            confirmDialog = new CommonAlertDialog(context);
            confirmDialog.setTitle(R.string.main_prompt);
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton(context.getString(android.R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.setMessage(msgId);
        confirmDialog.setPositiveButton(context.getString(android.R.string.yes), positiveListener);
        confirmDialog.show();
    }
}
