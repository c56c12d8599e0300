/*
 * Shows course reviews: each ClassEvaluateData fills an avatar, a name, a time text, an HTML
 * message, a star rating and a level label derived from the stars. getView binds the row, and
 * getLevelLabel maps the star count to an empty label or one of three labels.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.CircleImageView;
import com.fentelin.qxkj.server.bean.school.ClassEvaluateData;
import com.fentelin.qxkj.util.QiNiuUtil;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class ClassEvaluateAdapter extends LSGBaseAdapter<ClassEvaluateData> {
	public ClassEvaluateAdapter(Context context, List<ClassEvaluateData> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EvaluateViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_class_evaluate, null);
			holder = new EvaluateViewHolder();

			holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			holder.level = (TextView) convertView.findViewById(R.id.tv_level);
			convertView.setTag(holder);
		} else {
			holder = (EvaluateViewHolder) convertView.getTag();
		}

		ClassEvaluateData data = getItem(position);

		ImageLoaderManager.getInstance().displayImage(QiNiuUtil.getThumbailUrl(data.getAvartar(), holder.avatar),
				holder.avatar, ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);

		holder.name.setText(data.getRealname());
		// The time text is built on each bind from dateline through DateUtil.parseTime, which
		// takes the context.
		holder.createTime.setText(DateUtil.parseTime(context, data.getDateline()));

		// The message is parsed as HTML, so any markup in it is rendered rather than shown
		// literally.
		holder.content.setText(Html.fromHtml(data.getMessage()));
		holder.ratingBar.setRating(data.getStarcount());
		holder.level.setText(getLevelLabel(data.getStarcount()));
		return convertView;
	}

	/**
	 * Zero stars gives an empty label; above 0 up to 1 gives the bad label, above 1 up to 4 the
	 * middle label, and above 4 the good label. For example, 1 gives 差评, 3.5 gives 中评 and 4.5
	 * gives 好评.
	 */
	private String getLevelLabel(float star) {
		if (star == 0) {
			return "";
		}

		if (star <= 1) {
			return "差评";
		}

		if (star <= 4) {
			return "中评";
		}

		return "好评";
	}

	static class EvaluateViewHolder {
		public CircleImageView avatar;
		public TextView name;
		public TextView createTime;
		public TextView content;
		public RatingBar ratingBar;
		public TextView level;
	}
}
