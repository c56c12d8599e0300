/*
 * Backs an expandable list where each group header shows a title and an English title and each
 * child is a goods row. setData replaces both lists together, and the group at index i pairs with
 * the children list at index i, so childrenList needs at least as many entries as groupList or
 * getChildrenCount and getChildView throw IndexOutOfBoundsException. Child rows reuse the
 * item_shop_goods layout, and the badge icon comes from the group's index rather than from the
 * goods themselves.
 */
package com.fentelin.qxkj.ui.shop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.ui.shop.ShopFragment;

import java.util.ArrayList;

public class ShopGoodsExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private ArrayList<ShopFragment.GoodsGroup> groupList;
	/**
	 * One inner list of goods per group, in the same order as groupList.
	 */
	private ArrayList<ArrayList<GoodsInfo>> childrenList;
	
	private Context context;
	static class GroupViewHolder {
		public TextView titleView;
		public TextView englishTitleView;
	}

	static class GoodsChildViewHolder {
		public ImageView pictureView;
		public ImageView typeIcon;
		public TextView nameView;
		public TextView priceView;
		public TextView salesView;
		public TextView favourView;
		public TextView marketPriceView;
	}

	public ShopGoodsExpandableAdapter(Context c) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		childrenList = new ArrayList<ArrayList<GoodsInfo>>();
		groupList = new ArrayList<ShopFragment.GoodsGroup>();
	}

	/**
	 * Both lists are cleared and refilled before a single notifyDataSetChanged, so the view is
	 * never refreshed with groups from one call and children from another.
	 */
	public void setData(ArrayList<ShopFragment.GoodsGroup> groups, ArrayList<ArrayList<GoodsInfo>> childrens) {
		groupList.clear();
		groupList.addAll(groups);
		
		childrenList.clear();
		childrenList.addAll(childrens);
		
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		// For example, with children lists of sizes 3 and 5, group 1 reports 5 children.
		return childrenList.get(groupPosition).size();
	}

	public ShopFragment.GoodsGroup getGroupItem(int position) {
		return groupList.get(position);
	}

	public GoodsInfo getChildItem(int groupPosition, final int childPosition) {
		return childrenList.get(groupPosition).get(childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, final int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

		GroupViewHolder holder = null;

		// Group headers are inflated once, and their two title views are looked up and cached in
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_group, parent, false);

			holder = new GroupViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.shop_goodgroup_type);
			holder.englishTitleView = (TextView) convertView.findViewById(R.id.shop_goodgroup_type_english);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// Both titles go through toString, so a group whose title or englishTitle is null throws
		// NullPointerException here.
		holder.titleView.setText(groupList.get(groupPosition).title.toString());
		holder.englishTitleView.setText(groupList.get(groupPosition).englishTitle.toString());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
		GoodsChildViewHolder holder = null;
		// Same holder pattern as the group header, but for the seven views of a goods row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_goods, parent, false);

			holder = new GoodsChildViewHolder();

			holder.pictureView = (ImageView) convertView.findViewById(R.id.shop_goods_picture);

			holder.typeIcon = (ImageView) convertView.findViewById(R.id.shop_picture_item);

			holder.nameView = (TextView) convertView.findViewById(R.id.shop_goods_name);
			
			holder.priceView = (TextView) convertView.findViewById(R.id.price);

			holder.salesView = (TextView) convertView.findViewById(R.id.sale_number);
			
			holder.favourView = (TextView) convertView.findViewById(R.id.favourable_comment);
			
			holder.marketPriceView = (TextView) convertView.findViewById(R.id.market_price);
			

			convertView.setTag(holder);
		} else {
			holder = (GoodsChildViewHolder) convertView.getTag();
		}

		// The goods at [groupPosition][childPosition] supply name, price with a ￥ prefix, sales
		// with a 件 suffix and praise text; for example, a salesnum of 12 shows as 12件.
		holder.nameView.setText(childrenList.get(groupPosition).get(childPosition).name);
		holder.priceView.setText("￥"+childrenList.get(groupPosition).get(childPosition).shop_price);
		holder.salesView.setText(childrenList.get(groupPosition).get(childPosition).salesnum+"件");
		holder.favourView.setText(childrenList.get(groupPosition).get(childPosition).haol);
		// Child pictures load from goods_img, while the flat goods list uses thumb.
		ImageLoaderManager.getInstance().displayImage(childrenList.get(groupPosition).get(childPosition).goods_img, holder.pictureView, ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);

		// Adds strike-through to the flags already set on the view's Paint, so the market price
		// appears crossed out.
		holder.marketPriceView.getPaint().setFlags(holder.marketPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.marketPriceView.setText(childrenList.get(groupPosition).get(childPosition).market_price);
		// Groups 0, 1 and 2 get the discount, recommend and hot badges; for groups past index 2 no
		// icon is set here.
		if(groupPosition==0){
			holder.typeIcon.setImageResource(R.mipmap.icon_shop_discount_item);
			holder.priceView.setText("￥"+childrenList.get(groupPosition).get(childPosition).shop_price);
		}
		if(groupPosition==1){
			holder.typeIcon.setImageResource(R.mipmap.icon_shop_recommend_item);
		}
		if(groupPosition==2){
			holder.typeIcon.setImageResource(R.mipmap.icon_shop_hot_item);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}
}
