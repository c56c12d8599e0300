/*
 * Binds each SupportToolData to a row showing its shop name and shop price, and reuses inflated
 * rows through a view holder.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.school.SupportToolData;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**
 * Support tool rows: name and price.
 */
public class SupportToolAdapter extends LSGBaseAdapter<SupportToolData> {

	public SupportToolAdapter(Context context, List<SupportToolData> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToolViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout params on the row XML's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_support_tool, null);
			holder = new ToolViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			// The holder stored as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ToolViewHolder) convertView.getTag();
		}
		SupportToolData data = getItem(position);
		holder.name.setText(data.getShopname());
		// The price appears after a fixed one-character prefix, with no formatting of the value.
		holder.price.setText("\uffe5" + data.getShopprice());
		return convertView;
	}

	static class ToolViewHolder {
		public TextView name;
		public TextView price;
	}
}
