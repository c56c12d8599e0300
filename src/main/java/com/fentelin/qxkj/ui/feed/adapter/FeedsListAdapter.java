/*
 * Backs a feed list view with a linked list of feeds ordered by modify_time, newest first. Pages
 * from the server are appended using a modify_time cutoff so overlapping entries are dropped,
 * while cached pages and full replacements also record the oldest loaded time. Locally created or
 * updated posts are merged by local id or guid through upsertFeeds, and single feeds or comments
 * can be removed, added or marked read in place. Every change that touches the list calls
 * notifyDataSetChanged. All rows share one FeedsActionHandler built from a clone of the given post
 * target.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.bean.feed.RspFeedsList;
import com.fentelin.qxkj.ui.feed.FeedsActionHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class FeedsListAdapter extends BaseAdapter {

    /**
     * Kept in descending modify_time order by the paging and upsert logic. Index-based access
     * walks the linked list, so get and remove by index cost time proportional to the position.
     */
    private LinkedList<Feeds> feedsList = new LinkedList<Feeds>();

    private Context context;

    private LayoutInflater inflater;
    /**
     * The cutoff for appending the next page: the modify_time of the last entry of the last server
     * page. It is 0 when nothing has been loaded from the server.
     */
    public long latestModifyTime;
    public long oldestModifyTime;
    private FeedsActionHandler feedsEventListener;

    public FeedsListAdapter(Context context, PostToParam postTo) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The post target is cloned so later changes by the caller to its own object do not reach
        // this handler.
        this.feedsEventListener = new FeedsActionHandler(context, postTo.clone());
    }

    /**
     * Unlike the other mutators, this does not notify the list view, so callers must refresh it
     * themselves or follow with a method that does.
     */
    public void clearFeeds() {
        this.feedsList.clear();
        this.latestModifyTime = 0;
        this.oldestModifyTime = 0;
    }

    /**
     * A non-empty server list takes priority. The cache is only used when the list is null or
     * empty, and then it is appended without any overlap filtering.
     */
    public void addFeedsPage(RspFeedsList rep) {
        if (rep.list != null && rep.list.size() > 0) {

            // 移除列表末尾 from 为 5 的feeds
            for (int i = this.feedsList.size() - 1; i >= 0; i--) {
                if (this.feedsList.get(i).from == 5) {
                    this.feedsList.remove(i);
                } else {
                    break;
                }
            }

            // Entries from the tail with from == 5 are dropped first, so locally inserted
            // placeholders at the end do not sit in front of the newly loaded older page.
            Iterator<Feeds> it = rep.list.iterator();

            long oldValue = this.latestModifyTime > 0 ? this.latestModifyTime : this.oldestModifyTime;
            // This takes the modify_time of the page's last entry and becomes the cutoff for the
            // next page. oldValue keeps the previous cutoff (or the oldest loaded time) for the
            // filter below.
            this.latestModifyTime = rep.list.get(rep.list.size() - 1).modify_time;
            // oldestModifyTime only moves lower, so it tracks the earliest time seen across pages.
            if (this.latestModifyTime < this.oldestModifyTime) {
                this.oldestModifyTime = this.latestModifyTime;
            }
            while (it.hasNext()) {
                Feeds item = it.next();
                // With no previous cutoff every entry is appended; otherwise only entries strictly
                // older than it are appended, which drops overlap with the last page. For example,
                // a cutoff of 1000 and a page of 1000, 990, 980 appends 990 and 980 and moves the
                // cutoff to 980.
                if (oldValue <= 0 || item.modify_time < oldValue) {
                    this.feedsList.add(item);
                }
            }
            this.notifyDataSetChanged();

        } else if (rep.cache != null && rep.cache.size() > 0) {
            this.feedsList.addAll(rep.cache);
            this.oldestModifyTime = rep.cache.get(rep.cache.size() - 1).modify_time;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index the item was replaced, removed or inserted at, the list size after an
     * append, or -1 when nothing changed.
     */
    public int upsertFeeds(Feeds item) {
        int id = -1;

        int size = this.feedsList.size();

        // Marking a status-5 item as from == 5 lets addFeedsPage trim it from the tail later.
        if (item.taskStatus == 5) {
            item.from = 5;
        }

        for (int i = 0; i < size; i++) {
            // A match by local id or by non-empty guid replaces the entry, or removes it when
            // taskStatus is 4.
            if (this.feedsList.get(i).appLocalid == item.appLocalid
                    || (!TextUtils.isEmpty(item.guid) && item.guid.equals(this.feedsList.get(i).guid))) {
                if (item.taskStatus == 4) {
                    this.feedsList.remove(i);
                } else {
                    this.feedsList.set(i, item);
                }
                id = i;
                this.notifyDataSetChanged();
                break;
            } else if (TextUtils.isEmpty(item.guid)
                    && this.feedsList.get(i).modify_time < item.modify_time
                    && item.taskStatus != 4) {
                // A new item without a guid goes in front of the first entry older than it, which
                // keeps the order. For example, times 300, 200, 100 and a new item at 250 insert
                // it at index 1.
                this.feedsList.add(i, item);
                id = i;
                this.notifyDataSetChanged();
                break;
            }
        }
        // A status-4 item that matched nothing is dropped rather than appended.
        if (id < 0 && item.taskStatus != 4) {
            this.feedsList.add(item);
            id = this.feedsList.size();
            this.notifyDataSetChanged();
        }

        return id;
    }

    /**
     * The cache wins over the server list. Loading from cache sets only the oldest time and leaves
     * the cutoff at 0, so the next server page is appended unfiltered.
     */
    public void replaceFeeds(RspFeedsList rep) {
        clearFeeds();
        if (rep.cache != null && rep.cache.size() > 0) {
            this.feedsList.addAll(rep.cache);
            this.oldestModifyTime = rep.cache.get(rep.cache.size() - 1).modify_time;
        } else if (rep.list != null && rep.list.size() > 0) {
            this.feedsList.addAll(rep.list);
            this.latestModifyTime = rep.list.get(rep.list.size() - 1).modify_time;
            this.oldestModifyTime = this.latestModifyTime;
        }
        this.notifyDataSetChanged();
    }

    public void removeFeedsByTid(String guid, long tid) {
        // This returns early only when both keys are missing. Removal matches on tid, or on guid
        // when tid is missing, and stops at the first hit.
        if (TextUtils.isEmpty(guid) && tid <= 0) {
            return;
        }
        Iterator<Feeds> it = this.feedsList.iterator();
        boolean found = false;
        while (it.hasNext()) {
            Feeds f = it.next();
            if (tid > 0 ? f.tid == tid : guid.equals(f.guid)) {
                it.remove();
                found = true;
                break;
            }
        }
        // The view is only refreshed when a feed was actually removed.
        if (found) {
            this.notifyDataSetChanged();
        }
    }

    public void addComment(CommentInfo comment) {
        // Comments without a positive tid cannot be matched to a feed, so they are ignored.
        if (comment == null || comment.tid <= 0) {
            return;
        }

        Iterator<Feeds> it = this.feedsList.iterator();
        boolean found = false;
        while (it.hasNext()) {
            Feeds f = it.next();
            if (comment.tid == f.tid) {
                // The comment list is created lazily so the first comment on a feed can be stored.
                if (f.ext_topic_comments == null) {
                    f.ext_topic_comments = new ArrayList<CommentInfo>();
                }

                ArrayList<CommentInfo> comments = f.ext_topic_comments;

                int size = comments.size();
                for (int i = 0; i < size; i++) {
                    CommentInfo item = comments.get(i);

                    // A comment whose positive id is already in the list is ignored. A positive id
                    // with a matching localid replaces that entry in place; a saved comment without a
                    // localid (one sent from the comment sheet) is new. Comments with an id of 0 or
                    // less are always appended.
                    if (comment.comment_id > 0 && comment.comment_id == item.comment_id) {
                        AppLogger.i("equals " + item.comment_id + "," + comment.content);
                        // 如果是以前的评论则不处理
                        found = true;
                        break;
                    }
                    if (comment.comment_id > 0 && comment.localid != null && comment.localid.equals(item.localid)) {
                        comments.set(i, comment);
                        this.notifyDataSetChanged();
                        found = true;
                        break;
                    }
                } // for

                // A comment not matched by id or local id is appended at the end of the feed's
                // list.
                if (!found) {
                    comments.add(comment);
                    this.notifyDataSetChanged();
                }
                // Only the first feed with this tid receives the comment.
                break;
            }
        }
    }

    /**
     * Sets flag to 1 on the first comment with this id inside a feed with the given tid. If a feed
     * with that tid does not contain the comment, the search continues with later feeds.
     */
    public void markCommentRead(long tid, long cmtid) {
        if (tid <= 0 || cmtid <= 0) {
            return;
        }

        Iterator<Feeds> it = this.feedsList.iterator();
        boolean found = false;
        while (it.hasNext()) {
            Feeds f = it.next();
            if (f.tid == tid && f.ext_topic_comments != null) {

                Iterator<CommentInfo> it2 = f.ext_topic_comments.iterator();
                while (it2.hasNext()) {
                    CommentInfo c = it2.next();
                    if (c.comment_id == cmtid) {
                        c.flag = 1;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }

        }

        if (found) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.feedsList.size();
    }

    @Override
    public Object getItem(int index) {
        return (index >= 0 && index < this.getCount()) ? this.feedsList.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        FeedsCardHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_circle_feeds, parent, false);
            holder = new FeedsCardHolder(this.context, convertView, this.feedsEventListener);
            convertView.setTag(holder);
        } else {
            holder = (FeedsCardHolder) convertView.getTag();
        }
        bindItem(index, holder);
        return convertView;
    }

    private void bindItem(int index, FeedsCardHolder holder) {
        holder.setFeeds((Feeds) getItem(index));
    }

}
