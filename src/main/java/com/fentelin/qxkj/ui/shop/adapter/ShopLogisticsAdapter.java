/*
 * Lists logistics tracking entries, each row showing a time and a remark beside a state icon.
 * setQueries replaces the adapter's copy of the entries and refreshes the list. Row 0 gets the
 * arrival icon and every other row the plain one, so callers pass the entries with the latest
 * state first.
 */
package com.fentelin.qxkj.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.shop.LogisticsQuery;

import java.util.ArrayList;

public class ShopLogisticsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<LogisticsQuery> queryList;

	/**
	 * Caches the state icon, time and remark views of an inflated row; position is reset on every
	 * bind.
	 */
	public class LogisticsViewHolder {
		ImageView stateIcon;
		TextView timeView;
		TextView remarkView;

		public int position;
	}

	public ShopLogisticsAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		queryList = new ArrayList<LogisticsQuery>();
	}

	@Override
	public int getCount() {
		return queryList.size();
	}

	/**
	 * Clearing before copying makes the adapter show exactly the passed entries, in the order
	 * given.
	 */
	public void setQueries(ArrayList<LogisticsQuery> queries) {
		queryList.clear();
		queryList.addAll(queries);
		notifyDataSetChanged();
	}

	public LogisticsQuery getQuery(int position) {
		return queryList.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getQuery(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogisticsViewHolder holder = null;
		// A new row is inflated and its three views are looked up once; recycled rows take the
		// holder from the tag.
		if (convertView == null) {
			holder = new LogisticsViewHolder();
			convertView = inflater.inflate(R.layout.item_shop_logistics, parent, false);

			holder.timeView = (TextView) convertView.findViewById(R.id.shop_logistics_datatime);
			holder.remarkView = (TextView) convertView.findViewById(R.id.shop_logistics_remark);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.shop_logistics_picture);

			convertView.setTag(holder);
		} else {
			holder = (LogisticsViewHolder) convertView.getTag();
		}

		holder.position = position;
		// The first entry marks the latest logistics state
		if(holder.position == 0)
		{
			// Both branches set the icon because a recycled row may last have shown position 0 and
			// would otherwise keep the arrival icon.
			holder.stateIcon.setImageResource(R.mipmap.icon_shop_logistics_arrave);
		}
		else{
			holder.stateIcon.setImageResource(R.mipmap.icon_shop_logistics);
		}
		LogisticsQuery query = getQuery(position);

		// datetime and remark are shown as given, with no formatting.
		holder.timeView.setText(query.datetime);
		holder.remarkView.setText(query.remark);

		return convertView;
	}
}
