/*
 * Shows each Action in a list as one cell with a formatted time, the subject, a description and a
 * remote image. getView takes the item from the LSGBaseAdapter data list and inflates the
 * action_cell layout. It gathers the four child views into a ViewHolder and binds the fields.
 * Universal Image Loader fetches the image asynchronously with the shared 200 display options.
 */
package com.fentelin.qxkj.ui.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.discovery.Action;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

	public class ActionAdapter extends LSGBaseAdapter<Action> {
		public ActionAdapter(Context c, List<Action> actons) {
			super(c, actons);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Action action = getItem(position);
			ViewHolder holder = null;
			// a new cell is inflated on every call; convertView is not reused
			if (true) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.action_cell, null);
				holder.time = (TextView) convertView.findViewById(R.id.time_tv);
				holder.name = (TextView) convertView
						.findViewById(R.id.actionName_TextView);
				holder.describe = (TextView) convertView
						.findViewById(R.id.actionDescribe_tv);
				holder.image = (ImageView) convertView
						.findViewById(R.id.actionImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// dateline is formatted by DateUtil.parseTime using the adapter's context, which is
			// inherited from LSGBaseAdapter because this class declares none.
			holder.time.setText(DateUtil.parseTime(context, action.dateline));
			holder.name.setText(action.subject);
			holder.describe.setText(action.describe);
			// displayImage returns at once and sets the bitmap later, so the cell is returned
			// before its picture appears.
			ImageLoader.getInstance().displayImage(action.attachment,
					holder.image, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
			return convertView;
		}

		/**
		 * Keeps the cell's child views together so they are looked up once per inflated cell and
		 * attached to it with setTag.
		 */
		class ViewHolder {
			TextView time;
			TextView name;
			TextView describe;
			ImageView image;
		}
	}
