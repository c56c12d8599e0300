/*
 * Lists ClassificationData names as filter options in item_school_class_filter, reusing rows
 * through a holder kept in the view's tag, and sets each row's text color from RandomUtils at bind
 * time.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.school.ClassificationData;
import com.fentelin.qxkj.util.RandomUtils;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class ClassificationFilterAdapter extends LSGBaseAdapter<ClassificationData> {
	/**
	 * A single generator shared by every row of this adapter.
	 */
	private RandomUtils randomUtils = new RandomUtils();

	public ClassificationFilterAdapter(Context context, List<ClassificationData> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before the row is prepared, and getName is called on it, so getItem
		// must return a non-null item for this position.
		ClassificationData data = getItem(position);

		ClassificationViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_class_filter, null);
			holder = new ClassificationViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ClassificationViewHolder) convertView.getTag();
		}

		holder.name.setText(data.getName());
		// The color is requested on each bind and is not saved per item.
		holder.name.setTextColor(randomUtils.randomColor());

		return convertView;
	}

	static class ClassificationViewHolder {
		public TextView name;
	}
}
