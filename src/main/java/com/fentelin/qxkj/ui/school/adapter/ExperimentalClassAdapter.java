/*
 * Binds ClassData rows into item_school_experimental: thumbnail, title, a date line, join count,
 * and the same update-progress text as ClassAdapter. The date shown is the start date unless
 * showUpdateTime returns true; in that case the tip label is switched and the last-update time is
 * shown. UpdateTimeClassAdapter overrides that hook, and SingleTypeClassAdapter changes the
 * view-type reporting.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.util.QiNiuUtil;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class ExperimentalClassAdapter extends LSGBaseAdapter<ClassData> {

	public ExperimentalClassAdapter(Context context, List<ClassData> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExperimentalClassViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_experimental, null);
			holder = new ExperimentalClassViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.updateDesc = (TextView) convertView.findViewById(R.id.tv_update_desc);
			holder.startTime = (TextView) convertView.findViewById(R.id.tv_start_time);
			holder.joinNumber = (TextView) convertView.findViewById(R.id.tv_join_number);
			holder.startTimeTips = (TextView) convertView.findViewById(R.id.tv_start_time_tips);
			convertView.setTag(holder);
		} else {
			holder = (ExperimentalClassViewHolder) convertView.getTag();
		}

		ClassData data = getItem(position);
		ImageLoaderManager.getInstance().displayImage(QiNiuUtil.getThumbailUrl(data.getPic(), holder.icon),
				holder.icon, ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);
		holder.desc.setText(data.getTitle());

		// The subclass hook decides which timestamp fills startTime.
		if (showUpdateTime()) {
			holder.startTimeTips.setText(context.getString(R.string.school_class_text_update_time));
			holder.startTime.setText(DateUtil.parseTimeToYMD(data.getLastupdate()));
		} else {
			// In this branch, startTimeTips keeps the text given by the layout.
			holder.startTime.setText(DateUtil.parseTimeToYMD(data.getStartdateline()));
		}

		holder.joinNumber.setText(String.format(context.getString(R.string.school_class_join_member),
				data.getJoincount()));
		// Both update paths set updateDesc, so a recycled row drops the previous course's text. A
		// lastupdate of 0 is taken as no update and blanks the field.
		if (data.getIscomplete() == 1) {
			holder.updateDesc.setText(context.getString(R.string.school_text_update_finish));
		} else {
			if (data.getLastupdate() == 0) {
				holder.updateDesc.setText("");
			} else {
				String last = String.format(context.getString(R.string.school_text_last_update_section),
						data.getUpdatesections());
				String total = String.format(context.getString(R.string.school_text_total_section),
						String.valueOf(data.getTotalcatalog()));
				SpannableString spannableString = new SpannableString(last);
				ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(
						R.color.text_free));
				// The exclusive span ends keep the appended total out of the free color.
				spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.updateDesc.setText(spannableString);
				holder.updateDesc.append(total);
			}
		}

		return convertView;
	}

	static class ExperimentalClassViewHolder {
		public ImageView icon;
		public TextView desc;
		public TextView updateDesc;
		public TextView startTime;
		public TextView joinNumber;
		public TextView startTimeTips;
	}

	/**
	 * By default false, so rows show startdateline with the layout's own tip.
	 */
	public boolean showUpdateTime() {
		return false;
	}
}
