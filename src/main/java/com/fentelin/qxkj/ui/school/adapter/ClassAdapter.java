/*
 * Binds ClassData course rows into item_school_class: thumbnail, title, price or free label, join
 * count, and an update line. The update line shows the finished text when the course is complete
 * and is blank when no update time is set. Otherwise it shows a colored count of updated sections
 * followed by the uncolored total. BasicClassAdapter and ClassListAdapter reuse this binding
 * unchanged.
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
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.util.QiNiuUtil;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class ClassAdapter extends LSGBaseAdapter<ClassData> {

	public ClassAdapter(Context context, List<ClassData> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_class, null);
			holder = new ClassViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_right_desc);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.joinNumber = (TextView) convertView.findViewById(R.id.tv_join_number);
			holder.updateText = (TextView) convertView.findViewById(R.id.tv_update_class);
			convertView.setTag(holder);
		} else {
			holder = (ClassViewHolder) convertView.getTag();
		}

		ClassData data = getItem(position);
		// QiNiuUtil builds the thumbnail URL from the picture and the target view, and the URL is
		// then passed to ImageLoaderManager with its 200 displayer.
		ImageLoaderManager.getInstance().displayImage(QiNiuUtil.getThumbailUrl(data.getPic(), holder.icon),
				holder.icon, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200, null, null);
		holder.desc.setText(data.getTitle());
		if (data.getIspay() == ClassData.CHARGE) {
			holder.price.setTextColor(context.getResources().getColor(R.color.text_charge));
			holder.price.setText("\uffe5" + data.getPrice());
		} else {
			holder.price.setTextColor(context.getResources().getColor(R.color.text_free));
			holder.price.setText(context.getString(R.string.school_text_free));
		}
		// The join count fills the school_class_join_member format string.
		holder.joinNumber.setText(String.format(context.getString(R.string.school_class_join_member),
				data.getJoincount()));
		// Every branch sets updateText, so a recycled row never keeps the previous course's line.
		if (data.getIscomplete() == 1) {
			holder.updateText.setText(context.getString(R.string.school_text_update_finish));
		} else {
			// A lastupdate of 0 is treated as never updated and gives an empty line.
			if (data.getLastupdate() == 0) {
				holder.updateText.setText("");
			} else {
				String last = String.format(context.getString(R.string.school_text_last_update_section),
						data.getUpdatesections());
				// The total is passed as a String, so the format placeholder receives text rather
				// than a number.
				String total = String.format(context.getString(R.string.school_text_total_section),
						String.valueOf(data.getTotalcatalog()));
				SpannableString spannableString = new SpannableString(last);
				ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(
						R.color.text_free));
				// The span covers exactly the last-update text. Because it is exclusive at both
				// ends, it does not extend over the total appended next, so only the first part
				// takes the free color.
				spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.updateText.setText(spannableString);
				holder.updateText.append(total);
			}
		}

		return convertView;
	}

	static class ClassViewHolder {
		public ImageView icon;
		public TextView desc;
		public TextView price;
		public TextView joinNumber;
		public TextView updateText;
	}
}
