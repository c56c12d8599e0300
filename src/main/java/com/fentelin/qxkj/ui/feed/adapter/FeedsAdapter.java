/*
 * Holds the ordered feed list shown in a list view and binds each entry to a FeedDetailHolder
 * along with the previous entry's photo time. setFeeds replaces the list from cache or a server
 * page, loadFeeds appends later pages, and upsertFeed, removeFeed, addComment and hideComment
 * patch it in place, each notifying the view when something changed. Two time cursors drive
 * paging: lastGraphTime is the last item of the latest server page and cacheGraphTime is the last
 * cached item, lowered whenever a page ends earlier. Locally created feeds marked from 5 stay at
 * the tail until the next server page strips them.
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
import java.util.ListIterator;

/**
 * 动态详情数据源
 * 
 */
public class FeedsAdapter extends BaseAdapter {

	/**
	 * 周期项目节点数据集合
	 */
	private LinkedList<Feeds> feedsList;
	/**
	 * A single handler, built with a copy of the post parameters, is shared by every row holder.
	 */
	private FeedsActionHandler itemListener;
	private Context context;
	private LayoutInflater inflater;
	public String cacheKey;
	// 缓存信息的最后时间
	public long cacheGraphTime;
	public long lastGraphTime;

	/**
	 * 构造函数。
	 * 
	 * @param c
	 *            上下文对象。
	 */
	public FeedsAdapter(Context c, PostToParam postToParam) {
		// LinkedList allows cheap removal through iterators, though upsertFeed still indexes it by
		// position.
		feedsList = new LinkedList<Feeds>();
		context = c;
		inflater = LayoutInflater.from(context);
		itemListener = new FeedsActionHandler(c, postToParam.clone());
	}

	public void clearFeeds() {
		// Resetting both cursors to 0 makes the next loadFeeds keep every item it receives.
		feedsList.clear();
		lastGraphTime = 0;
		cacheGraphTime = 0;
	}

	/**
	 * 设置周期项目节点数据。
	 * 
	 * @param args
	 *            周期项目节点数据集合。
	 */
	public void loadFeeds(RspFeedsList args) {
		// An empty or missing page falls through to the cache branch.
		if (args.list != null && args.list.size() > 0) {
			// 去掉最后本地加载的动态 如果有的话
			ListIterator<Feeds> ite = feedsList.listIterator(feedsList.size());
			while (ite.hasPrevious()) {
				Feeds feedItem = ite.previous();
				if (feedItem.from == 5) {
					ite.remove();
				} else {
					break;
				}
			}
			Iterator<Feeds> iterator = args.list.iterator();
			// For example, with lastGraphTime 0 and cacheGraphTime 1000, a page of 990, 980, 950
			// keeps all three and moves both cursors to 950; a next page of 960, 940 then drops
			// 960 and keeps 940.
			long lastTime = lastGraphTime > 0 ? lastGraphTime : cacheGraphTime;
			// lastGraphTime advances to the last item of this page before filtering, while
			// lastTime keeps the previous boundary (or the oldest loaded time).
			lastGraphTime = args.list.get(args.list.size() - 1).graphtime;
			if (lastGraphTime < cacheGraphTime) {
				cacheGraphTime = lastGraphTime;
			}
			while (iterator.hasNext()) {
				Feeds feeds = iterator.next();
				// Only items strictly older than the previous boundary are kept, which drops
				// overlap between pages. While the boundary is 0, every item passes.
				if (lastTime <= 0 || feeds.graphtime < lastTime) {
					feedsList.add(feeds);
				}
			}
			notifyDataSetChanged();
		} else if (args.cache != null && args.cache.size() > 0) {
			// Cached items are appended without overlap filtering.
			feedsList.addAll(args.cache);
			cacheGraphTime = args.cache.get(args.cache.size() - 1).graphtime;
			notifyDataSetChanged();
		}
	}

	/**
	 * 更新App任务状态。返回更新或插入的位置，追加到末尾时返回列表长度。
	 * 若返回值为-1，则是已完成的app任务且未找到对应记录。
	 */
	public int upsertFeed(Feeds feed) {
		// A feed matching an existing entry by appLocalid or guid replaces it, or removes it when
		// taskStatus is 4. A feed without guid is inserted before the first entry with a smaller
		// graphtime: with graphtimes 300, 200 a new 250 goes to index 1.
		int size = feedsList.size();
		if (feed.taskStatus == 5) {
			// taskStatus 5 tags the feed as local, so the next loadFeeds page removes it from the
			// tail.
			feed.from = 5;
		}
		for (int i = 0; i < size; i++) {
			// 更新本地已有任务，或者本地id相等，则替换
			if (feedsList.get(i).appLocalid == feed.appLocalid
					|| (!TextUtils.isEmpty(feed.guid) && feed.guid.equals(feedsList.get(i).guid))) {
				if (feed.taskStatus == 4) {
					feedsList.remove(i);
				} else {
					feedsList.set(i, feed);
				}
				notifyDataSetChanged();
				return i;
			} else if (TextUtils.isEmpty(feed.guid) && feedsList.get(i).graphtime < feed.graphtime) {
				// A status-4 feed is never inserted; the scan just continues looking for a match.
				if (feed.taskStatus != 4) {
					feedsList.add(i, feed);
					notifyDataSetChanged();
					return i;
				}
			}
		}
		if (feed.taskStatus != 4) {
			feedsList.add(feed);
			notifyDataSetChanged();
			return feedsList.size();
		}
		return -1;
	}

	/**
	 * 使用新数据覆盖原有数据。
	 * 
	 * @param args
	 *            周期项目节点数据集合。
	 */
	public void setFeeds(RspFeedsList args) {
		// Cache wins over the page when both are present; with a page, both cursors start at its
		// last item.
		clearFeeds();
		if (args.cache != null && args.cache.size() > 0) {
			feedsList.addAll(args.cache);
			cacheGraphTime = args.cache.get(args.cache.size() - 1).graphtime;
		} else if (args.list != null && args.list.size() > 0) {
			feedsList.addAll(args.list);
			lastGraphTime = args.list.get(args.list.size() - 1).graphtime;
			cacheGraphTime = lastGraphTime;
		}
		notifyDataSetChanged();
	}

	public void removeFeed(String guid, long tid) {
		// With neither key given there is nothing to match.
		if (TextUtils.isEmpty(guid) && tid <= 0) {
			return;
		}
		Iterator<Feeds> it = feedsList.iterator();
		Feeds feeds;
		while (it.hasNext()) {
			feeds = it.next();
			// Only the first feed matching tid or guid is removed.
			if ((tid > 0 && feeds.tid == tid) || (!TextUtils.isEmpty(guid) && guid.equals(feeds.guid))) {
				it.remove();
				notifyDataSetChanged();
				return;
			}
		}
	}

	public void addComment(CommentInfo commentInfo) {
		// Only the first feed with the same tid is updated; a comment with no server id yet
		// (comment_id 0) is always appended as a placeholder.
		if (commentInfo == null || commentInfo.tid <= 0) {
			return;
		}
		Iterator<Feeds> it = feedsList.iterator();
		Feeds feeds;
		while (it.hasNext()) {
			feeds = it.next();
			if (commentInfo.tid == feeds.tid) {
				if (feeds.ext_topic_comments == null) {
					feeds.ext_topic_comments = new ArrayList<CommentInfo>();
				}
				ArrayList<CommentInfo> comments = feeds.ext_topic_comments;
				int commentNum = comments.size();
				CommentInfo comment;
				for (int i = 0; i < commentNum; ++i) {
					comment = comments.get(i);
					// A known server id is a duplicate and is ignored. A server id matching a
					// local placeholder by localid replaces it when the incoming comment has a
					// localid.
					if (commentInfo.comment_id > 0 && commentInfo.comment_id == comment.comment_id) {
						AppLogger.i("equals " + comment.comment_id + "," + commentInfo.content);
						return;
					} else if (commentInfo.comment_id > 0 && commentInfo.localid != null
							&& commentInfo.localid.equals(comment.localid)) {
						comments.set(i, commentInfo);
						notifyDataSetChanged();
						return;
					}
				}
				comments.add(commentInfo);
				notifyDataSetChanged();
				return;
			}
		}
	}

	public void hideComment(long tid, long commentId) {
		// Comments are marked with flag 1 rather than removed, and CommentContainerLayout skips
		// that flag on its next bind.
		if (tid <= 0 || commentId <= 0) {
			return;
		}
		Iterator<Feeds> it = feedsList.iterator();
		while (it.hasNext()) {
			Feeds feeds = it.next();
			if (feeds.tid == tid) {
				if (feeds.ext_topic_comments == null) {
					// Skips to any later feed with the same tid instead of giving up.
					continue;
				}
				for (CommentInfo commentInfo : feeds.ext_topic_comments) {
					if (commentInfo.comment_id == commentId) {
						commentInfo.flag = 1;
						notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return feedsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null out of range, which bindView relies on for the first row.
		if (position >= 0 && position < getCount()) {
			return feedsList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedDetailHolder holder;
		// Holders ride on the recycled view's tag, so inflation happens only for new rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_baby_feeds_with_time, parent, false);
			holder = new FeedDetailHolder(context, convertView, itemListener);
			convertView.setTag(holder);
		} else {
			holder = (FeedDetailHolder) convertView.getTag();
		}
		bindView(position, holder);
		return convertView;
	}

	private void bindView(int position, FeedDetailHolder holder) {
		// Row 0 gets an empty previous date; other rows get the previous feed's photo time for
		// comparison.
		Feeds feedLast = (Feeds) getItem(position - 1);
		String date = "";
		if (feedLast != null) {
			date = feedLast.getPhotoTime();
		}
		holder.bind((Feeds) getItem(position), date);
	}
}
