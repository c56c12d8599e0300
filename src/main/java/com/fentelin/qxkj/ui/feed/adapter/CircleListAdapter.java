/*
 * Shows a list of circle entries, one row per CircleHomeData. setCircles replaces the whole list
 * and records two circle ids, and getView uses those ids to decide which rows show the bottom view
 * instead of the bottom line. getView also uses each item's title resource, attention resource,
 * attention type, circleId and position to hide or show parts of the row. The adapter is the click
 * listener for every row's attention area: getView stores the row position as that area's tag, and
 * onClick reads it back to open AttentionRecordActivity or AttentionCircleActivity.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.feed.CircleHomeData;
import com.fentelin.qxkj.ui.feed.AttentionCircleActivity;
import com.fentelin.qxkj.ui.feed.AttentionRecordActivity;
import com.fentelin.qxkj.ui.user.LoginGuard;

import java.util.LinkedList;

public class CircleListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * 
	 * 圈子信息列表
	 * 
	 */
	private LinkedList<CircleHomeData> circles;

	/**
	 * Rows whose circleId equals this id or highlightCircleId show the bottom view; both ids are
	 * set only by setCircles.
	 */
	private long currentCircleId;

	private long highlightCircleId;

	public CircleListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.circles = new LinkedList<CircleHomeData>();
	}
	
	/**
	 * 
	 * 设置圈子列表及高亮圈子id
	 * 
	 * @param circles
	 * @param currentCircleId
	 * @param highlightCircleId
	 */
	public void setCircles(LinkedList<CircleHomeData> circles,
			long currentCircleId, long highlightCircleId) {
		// A null or empty list is ignored: the previous rows and both ids stay as they were, so
		// passing an empty result never clears the list.
		if (circles == null || circles.size() == 0) {
			return;
		}

		this.currentCircleId = currentCircleId;
		this.highlightCircleId = highlightCircleId;
		// Rows are copied into the adapter's own list, so later changes to the caller's list do
		// not change the rows until setCircles is called again.
		this.circles.clear();
		this.circles.addAll(circles);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return circles.size();
	}

	public CircleHomeData getCircle(int position) {
		return circles.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getCircle(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a circle when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleViewHolder holder;
		// A new row looks up all its views once; a recycled row reuses the holder stored in its
		// tag.
		if (convertView == null) {
			holder = new CircleViewHolder();
			convertView = inflater.inflate(R.layout.item_feed_mine_circle,
					parent, false);
			holder.bottomLineView = convertView.findViewById(R.id.bottom_line);
			holder.headView = convertView.findViewById(R.id.head);
			holder.bottomView = convertView.findViewById(R.id.bottom);
			holder.holderView = convertView.findViewById(R.id.view_holder);
			holder.infoLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_info);
			holder.circleLayout = convertView.findViewById(R.id.layout_circle);
			holder.divColorView = (View) convertView
					.findViewById(R.id.view_div_color);
			holder.userImage = (ImageView) convertView
					.findViewById(R.id.user_image);
			holder.attentionLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_attention);
			holder.attentionIcon = (ImageView) convertView
					.findViewById(R.id.iv_attention_icon);
			holder.subjectText = (TextView) convertView
					.findViewById(R.id.tv_circle_subject);
			holder.privateText = (TextView) convertView
					.findViewById(R.id.tv_circle_private);
			holder.attentionText = (TextView) convertView
					.findViewById(R.id.tv_circle_attention);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_circle_name);
			holder.numText = (TextView) convertView
					.findViewById(R.id.tv_circle_num);
			holder.descriptionText = (TextView) convertView
					.findViewById(R.id.tv_circle_description);
		} else {
			holder = (CircleViewHolder) convertView.getTag();
		}

		holder.attentionLayout.setOnClickListener(this);
		// The tag is set on both paths, so a newly inflated row also carries its holder for later
		// reuse.
		convertView.setTag(holder);
		// The position tag is rewritten on every bind because recycled rows move between
		// positions; onClick depends on it to find the circle.
		holder.attentionLayout.setTag(position);

		CircleHomeData item = getCircle(position);

		// A title resource of 0 means the row has no section header, so the head, info layout,
		// holder view and colour divider are hidden. Each visibility is set in both branches
		// because a recycled row may still carry the other state.
		if (item.circleTitleResId == 0) {
			holder.headView.setVisibility(View.GONE);
			holder.infoLayout.setVisibility(View.GONE);
			holder.holderView.setVisibility(View.GONE);
			holder.divColorView.setVisibility(View.GONE);
		} else {
			holder.headView.setVisibility(View.VISIBLE);
			holder.infoLayout.setVisibility(View.VISIBLE);
			holder.holderView.setVisibility(View.VISIBLE);
			holder.divColorView.setVisibility(View.VISIBLE);

			holder.subjectText.setText(item.circleTitleResId);
			if (item.attentionResId > 0) {
				holder.attentionLayout.setVisibility(View.VISIBLE);
				holder.attentionText.setText(item.attentionResId);
				// The new-family attention text gets the add-friend icon; any other positive
				// attention text gets the plain add icon.
				if(item.attentionResId == R.string.circle_title_new_family) {
					holder.attentionIcon
					.setImageResource(R.mipmap.feeds_add_friend);
				} else {
					holder.attentionIcon
					.setImageResource(R.mipmap.feeds_add);
				}
				
			} else {
				holder.attentionLayout.setVisibility(View.GONE);
			}
		}

		// The first row never shows the holder view, and it hides the attention area unless
		// attentionType is 2, overriding the header branch. For example, position 0 with
		// attentionType 1 and a positive attentionResId ends with the attention area gone.
		if (position == 0) {
			holder.holderView.setVisibility(View.GONE);
			if (item.attentionType != 2) {
				holder.attentionLayout.setVisibility(View.GONE);
			}
		} 
		// Matching either the current or the highlighted circle swaps the bottom line for the
		// bottom view. A passed id of 0 also matches header items whose circleId is 0.
		if (item.circleId == currentCircleId
				|| item.circleId == highlightCircleId) {
			holder.bottomView.setVisibility(View.VISIBLE);
			holder.bottomLineView.setVisibility(View.GONE);
		} else {
			holder.bottomView.setVisibility(View.GONE);
			holder.bottomLineView.setVisibility(View.VISIBLE);
		}

		// Items with circleId 0 are a section header without a circle, so neither the circle nor
		// the public/private label shows.
		if (item.circleId == 0) {
			holder.circleLayout.setVisibility(View.GONE);
			holder.privateText.setVisibility(View.GONE);
		} else {
			holder.circleLayout.setVisibility(View.VISIBLE);
			holder.privateText.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(item.imageUrl,
				holder.userImage, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
		holder.nameText.setText(item.circleName);
		// The daily topic count shows only when it is positive: 3 renders as 今日:3, while 0 or a
		// negative count hides the text.
		if (item.circleDayTopicsNum > 0) {
			holder.numText.setVisibility(View.VISIBLE);
			holder.numText.setText(String.format("今日:%d",
					item.circleDayTopicsNum));
		} else {
			holder.numText.setVisibility(View.GONE);
		}
		// Public and private circles differ in label text, background drawable and a fixed text
		// colour.
		if(item.isPublic) {
			holder.privateText.setText(R.string.circle_attr_public);
			holder.privateText.setBackgroundResource(R.drawable.btn_yellow_conner_stroke);
			holder.privateText.setTextColor(Color.parseColor("#3FBB65"));
		} else {
			holder.privateText.setText(R.string.circle_attr_private);
			holder.privateText.setBackgroundResource(R.drawable.circle_private_conner_stroke);
			holder.privateText.setTextColor(Color.parseColor("#FF8434"));
		}
		holder.descriptionText.setText(item.circleDescription);
		
		return convertView;
	}

	private class CircleViewHolder {
		public View bottomLineView;
		public View headView;
		public View bottomView;
		public View holderView;
		public View divColorView;
		public View circleLayout;
		public ImageView userImage;
		public ImageView attentionIcon;
		public LinearLayout infoLayout;
		public LinearLayout attentionLayout;
		public TextView subjectText;
		public TextView privateText;
		public TextView attentionText;
		public TextView nameText;
		public TextView numText;
		public TextView descriptionText;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_attention:
			// Navigation happens only when LoginGuard.requireLogin returns false; otherwise the
			// tap does nothing more here.
			if (!LoginGuard.requireLogin(1, context)) {
				int position = (Integer) v.getTag();
				CircleHomeData item = getCircle(position);
				// circleType 0 opens the attention record screen for this circle's id; every other
				// type opens the attention circle screen with no id.
				if (item.circleType == 0) {
					AttentionRecordActivity.start(context, item.circleId);
				} else {
					AttentionCircleActivity.start(context);
				}
			}
			break;
		default:
			break;
		}
	}
}
