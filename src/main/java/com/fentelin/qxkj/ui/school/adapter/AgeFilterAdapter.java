/*
 * Shows each ClassFilterAge as one text row in item_school_class_filter, reusing recycled rows
 * through a holder kept in the view's tag, and sets the text color from RandomUtils every time a
 * row is bound.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.school.ClassFilterAge;
import com.fentelin.qxkj.util.RandomUtils;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class AgeFilterAdapter extends LSGBaseAdapter<ClassFilterAge> {
	/**
	 * One generator per adapter, shared by every row.
	 */
	private RandomUtils randomUtils=new RandomUtils();
	
	public AgeFilterAdapter(Context context, List<ClassFilterAge> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassFilterAge data = getItem(position);

		AgeViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and a
		// holder is attached to it; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_class_filter, null);
			holder = new AgeViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (AgeViewHolder) convertView.getTag();
		}

		holder.name.setText(data.getText());
		// The color is requested again on each bind and is not stored per item.
		holder.name.setTextColor(randomUtils.randomColor());
		
		return convertView;
	}

	static class AgeViewHolder {
		public TextView name;
	}
}
