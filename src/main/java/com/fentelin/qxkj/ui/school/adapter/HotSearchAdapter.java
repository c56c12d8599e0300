/*
 * Shows hot search terms, held as plain strings, in item_school_search_hot, reusing rows through a
 * holder kept in the view's tag, and recolors each term from RandomUtils whenever it is bound.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.util.RandomUtils;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class HotSearchAdapter extends LSGBaseAdapter<String> {
	/**
	 * One generator shared by every row.
	 */
	private RandomUtils randomUtils = new RandomUtils();

	public HotSearchAdapter(Context context, List<String> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotSearchViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_search_hot, null);
			holder = new HotSearchViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (HotSearchViewHolder) convertView.getTag();
		}
		String text = getItem(position);

		holder.text.setText(text);
		// The color is not stored per term, so it is requested again on each bind.
		holder.text.setTextColor(randomUtils.randomColor());

		return convertView;
	}

	static class HotSearchViewHolder {
		public TextView text;
	}
}
