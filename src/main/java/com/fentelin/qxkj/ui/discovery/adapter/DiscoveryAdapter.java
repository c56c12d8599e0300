/*
 * Backs the discovery menu list, where each Discovery entry shows an icon, a name and an
 * unread-count badge. The caller fixes the list order: entry 1 carries the action count and entry
 * 2 the message count. The three update methods write into those positions and then call
 * notifyDataSetChanged so getView redraws the badges. getView reuses recycled cells through a
 * ViewHolder stored in the view tag.
 */
package com.fentelin.qxkj.ui.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.discovery.Discovery;
import com.fentelin.qxkj.server.bean.discovery.RspDiscoverNumType;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

	public class DiscoveryAdapter extends LSGBaseAdapter<Discovery> {
		public DiscoveryAdapter(Context c, List<Discovery> items) {
			super(c, items);
		}

		public void updateNumbers(RspDiscoverNumType rspNumType) {
			// Counts of zero or less are skipped, so a reply with 0 leaves the old badge in place
			// and only the setters below can clear it. The data list needs at least three entries
			// or get(2) throws.
			if (rspNumType.actionnum > 0) {
				getDatas().get(1).number = rspNumType.actionnum;
			}
			if (rspNumType.messagenum > 0) {
				getDatas().get(2).number = rspNumType.messagenum;
			}
			notifyDataSetChanged();
		}

		/**
		 * Writes without a check, so passing 0 hides the action badge.
		 */
		public void setActionNumber(int num) {
			getDatas().get(1).number = num;
			notifyDataSetChanged();
		}

		public void setMessageNumber(int num) {
			getDatas().get(2).number = num;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Discovery item = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.discovery_cell, parent, false);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.TitleTv);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.badge = (TextView) convertView
						.findViewById(R.id.noReadNum_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.icon.setImageResource(item.imageSrc);
			viewHolder.title.setText(item.name);
			// The badge shows only for positive counts, so 5 renders "5". Zero or a negative count
			// sets GONE, so the badge takes no space.
			if (item.number > 0) {
				viewHolder.badge.setVisibility(View.VISIBLE);
				viewHolder.badge.setText("" + item.number);
			} else {
				viewHolder.badge.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView title, badge;
			public ImageView icon;
		}
	}
