/*
 * Shows a feed's gift summary: a text with the total gift count and the number of distinct givers,
 * above one row of gift icons labelled "+count". setGiftInfo computes the column limit once from
 * screen width and dimension resources, then picks the list to draw: for nonzero circle_type,
 * entries with the same image URL are merged and the result is cached on the feed in countByGift;
 * circle_type 0 draws each entry as it comes. renderGifts reuses inflated item views, adding only
 * as many as needed and hiding any surplus.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.GiftRecvDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class GiftTotalContainerLayout extends LinearLayout {

	/**
	 * 按屏幕宽度计算出的一行最多可显示的礼物数。
	 */
	private static int maxGiftColumns = 0;

	private LayoutInflater inflater;
	private LinearLayout giftListLayout;
	private TextView introView;

	/**
	 * 动态礼物视图列表
	 */
	private ArrayList<View> giftViews;

	private Context context;

	public GiftTotalContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		giftViews = new ArrayList<View>(1);
		inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the summary layout directly to the container.
		inflater.inflate(R.layout.item_feeds_gift_total, this);
		giftListLayout = (LinearLayout) findViewById(R.id.gift_list);
		introView = (TextView) findViewById(R.id.gift_total_intro);
	}

	public void setGiftInfo(Feeds feeds) {
		if (maxGiftColumns == 0) {
			DisplayMetrics metric = context.getResources().getDisplayMetrics();
			int giftItemWidth = context.getResources().getDimensionPixelSize(R.dimen.height_50)
					+ context.getResources().getDimensionPixelSize(R.dimen.space_5_0) * 2;
			int giftItemMargin = context.getResources().getDimensionPixelSize(R.dimen.space_47_5)
					+ context.getResources().getDimensionPixelSize(R.dimen.space_15_0) * 2
					+ context.getResources().getDimensionPixelSize(R.dimen.space_7_5) * 2;
			// Integer division floors: with 1080 px width, 280 px of margins and 160 px per item,
			// 5 columns fit.
			maxGiftColumns = (metric.widthPixels - giftItemMargin) / giftItemWidth;
		}

		// Hidden when there is no feed or it has no gifts.
		if (feeds == null || feeds.giftdata == null || feeds.giftdata.isEmpty()) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		final ArrayList<GiftRecvDetail> datalist = feeds.giftdata;
		// 点赞汇总信息
		int totalGifts = 0;
		// 获取点赞人数
		HashSet<Long> totalGiftUsers = new HashSet<Long>();
		for (GiftRecvDetail gift : datalist) {
			totalGifts += gift.giftcount;
			totalGiftUsers.add(gift.uid);
		}
		introView.setText(context.getResources().getString(R.string.circle_feeds_list_gift_total, totalGifts,
				totalGiftUsers.size()));

		if (feeds.circle_type != 0) {// 按礼物合并数量后显示
			// Merging runs only when no cached merge exists, so later binds of the same feed reuse
			// countByGift. Entries (a,2), (b,1), (a,3) merge into a:5 and b:1, in HashMap order.
			if (feeds.countByGift == null || feeds.countByGift.size() == 0) {
				// 相同的礼物合并统计数字的处理
				ArrayList<GiftRecvDetail> tmparlist = new ArrayList<GiftRecvDetail>();
				HashMap<String, Integer> tmpargifts = new HashMap<String, Integer>();
				for (GiftRecvDetail gift : datalist) {
					Integer number = tmpargifts.get(gift.imgurl);
					tmpargifts.put(gift.imgurl, gift.giftcount + (number == null ? 0 : number));
				}
				// 生成合并后的礼物列表
				for (Map.Entry<String, Integer> gift : tmpargifts.entrySet()) {
					GiftRecvDetail tmpdetail = new GiftRecvDetail();
					tmpdetail.imgurl = gift.getKey();
					tmpdetail.giftcount = gift.getValue();
					tmparlist.add(tmpdetail);
				}
				feeds.countByGift = tmparlist;
				renderGifts(tmparlist, feeds.circle_type);
			} else {
				renderGifts(feeds.countByGift, feeds.circle_type);
			}
		} else {
			renderGifts(datalist, feeds.circle_type);
		}
	}

	/**
	 * 向容器中渲染点赞视图
	 */
	private void renderGifts(ArrayList<GiftRecvDetail> gifts, int feedType) {
		// Gifts beyond the column limit are not shown at all.
		final int N = Math.min(maxGiftColumns, gifts.size());
		if (giftViews.size() < N) {
			final int newViewsNeeded = N - giftViews.size();
			for (int i = 0; i < newViewsNeeded; i++) {
				// Item views go into the inner gift row, not into this container itself.
				View giftView = inflater.inflate(R.layout.item_feeds_gift_baby, null);
				LayoutParams giftlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				giftListLayout.addView(giftView, giftlayoutParams);
				giftViews.add(giftView);
			}
		}
		for (int i = 0; i < N; i++) {
			GiftRecvDetail gift = gifts.get(i);
			View giftView = giftViews.get(i);
			giftView.setVisibility(View.VISIBLE);

			// 点赞礼物图标
			ImageView giftLogo = (ImageView) giftView.findViewById(R.id.gift_logo);
			ImageLoader.getInstance().displayImage(gift.imgurl, giftLogo);

			ImageView userImg = (ImageView) giftView.findViewById(R.id.user_logo);

			TextView sumTV = (TextView) giftView.findViewById(R.id.gift_sum);
			// Shows the count for this entry, or the summed count for a merged entry.
			sumTV.setText(String.format("+%d", gift.giftcount));
		}

		if (giftViews.size() > N) {
			// Views past the current count stay attached for reuse but are hidden.
			for (int i = N; i < giftViews.size(); i++) {
				View view = giftViews.get(i);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}
}
