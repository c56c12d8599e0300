/*
 * Shows goods categories as rows of a name and a logo: setClassifies replaces the adapter's own
 * copy of the list and refreshes, and getView binds each row through a holder cached in the view's
 * tag. Positions double as item ids.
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
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.shop.GoodsClassifyInfo;

import java.util.ArrayList;

public class ShopClassifyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<GoodsClassifyInfo> classifyList;

	/**
	 * Holds the name and logo views found once per inflated row; position tracks the item last
	 * bound to it.
	 */
	public class ClassifyViewHolder {
		ImageView logoView;
		TextView nameView;

		public int position;
	}

	public ShopClassifyAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		classifyList = new ArrayList<GoodsClassifyInfo>();
	}

	@Override
	public int getCount() {
		return classifyList.size();
	}

	/**
	 * The list is emptied before copying, so the adapter shows exactly the passed categories; an
	 * empty list yields no rows.
	 */
	public void setClassifies(ArrayList<GoodsClassifyInfo> classifies) {
		classifyList.clear();
		classifyList.addAll(classifies);
		notifyDataSetChanged();
	}

	public GoodsClassifyInfo getClassify(int position) {
		return classifyList.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getClassify(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassifyViewHolder holder = null;
		// Inflating with the parent but without attaching lets the row get its layout parameters
		// while the list view adds it itself.
		if (convertView == null) {
			holder = new ClassifyViewHolder();
			convertView = inflater.inflate(R.layout.item_shop_classify, parent, false);

			holder.nameView = (TextView) convertView.findViewById(R.id.goods_calssify_name);
			holder.logoView = (ImageView) convertView.findViewById(R.id.goods_calssify_logo);

			convertView.setTag(holder);
		} else {
			holder = (ClassifyViewHolder) convertView.getTag();
		}

		holder.position = position;
		// Positions come from the list view and run from 0 to getCount() - 1, so the lookup stays
		// in range.
		final GoodsClassifyInfo classifyInfo = getClassify(position);

		holder.nameView.setText(classifyInfo.name);

		// The logo is taken from cat_img and handed to the shared image loader with the gray
		// loading displayer and no listeners.
		ImageLoaderManager.getInstance().displayImage(classifyInfo.cat_img, holder.logoView, ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);

		return convertView;
	}
}
