/*
 * Shows each ShopList entry as a cell with a remote image, the shop subject, its store address and
 * a description. getView inflates shoplist_cell, gathers the views into a ViewHolder and binds the
 * fields. Universal Image Loader loads the image asynchronously with the shared 200 display
 * options.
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
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.discovery.ShopList;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

	public class ShopListAdapter extends LSGBaseAdapter<ShopList> {
		public ShopListAdapter(Context c, List<ShopList> shops) {
			super(c, shops);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopList shop = getItem(position);
			ViewHolder holder = null;
			// a new cell is inflated on every call; convertView is not reused
			if (true) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.shoplist_cell, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shopName_textView);
				holder.image = (ImageView) convertView
						.findViewById(R.id.shop_image);
				holder.location = (TextView) convertView
						.findViewById(R.id.locate_textView);
				holder.describe = (TextView) convertView
						.findViewById(R.id.shop_describe_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(shop.attachment,
					holder.image,
					ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
			holder.name.setText(shop.subject);
			// The location line is filled from mendian_addr.
			holder.location.setText(shop.mendian_addr);
			holder.describe.setText(shop.describe);
			// Logs the description at debug level through AppLogger each time a row is bound, so
			// scrolling writes one log line per bound row.
			AppLogger.d("描述：" + shop.describe);
			return convertView;
		}

		/**
		 * The cell's child views, found once per inflated cell and attached to it with setTag.
		 */
		class ViewHolder {
			public TextView name, describe, location;
			public ImageView image;
		}
	}
