/*
 * Renders a flat list of goods rows on top of LSGBaseAdapter, which receives the context and goods
 * list and supplies the getItem and context used here. Each row shows a picture, the name, the
 * current price, the sales count, a praise text and a struck-through market price. The type passed
 * at construction picks one badge icon that every row shares.
 */
package com.fentelin.qxkj.ui.shop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.ArrayList;

public class ShopGoodsAdapter extends LSGBaseAdapter<GoodsInfo> {

	static class GoodsViewHolder {
		public ImageView pictureView;
		public ImageView typeIcon;
		public TextView nameView;
		public TextView priceView;
		public TextView salesView;
		public TextView favourView;
		public TextView marketPriceView;
	}

	/**
	 * 0 selects the discount badge, 1 the recommend badge and 2 the hot badge; for any other value
	 * getView sets no badge image.
	 */
	public int type;

	public ShopGoodsAdapter(Context context, ArrayList<GoodsInfo> goods, int i) {
		super(context, goods);

		type = i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder = null;
		// A new row is inflated once and its seven child views are cached in the holder; recycled
		// rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_goods, null);

			holder = new GoodsViewHolder();

			holder.pictureView = (ImageView) convertView.findViewById(R.id.shop_goods_picture);

			holder.typeIcon = (ImageView) convertView.findViewById(R.id.shop_picture_item);

			holder.nameView = (TextView) convertView.findViewById(R.id.shop_goods_name);
			
			holder.priceView = (TextView) convertView.findViewById(R.id.price);

			holder.salesView = (TextView) convertView.findViewById(R.id.sale_number);
			
			holder.favourView = (TextView) convertView.findViewById(R.id.favourable_comment);
			
			holder.marketPriceView = (TextView) convertView.findViewById(R.id.market_price);
			

			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}

		GoodsInfo goods = getItem(position);

		// The list picture uses the goods thumb field, loaded through the shared image loader with
		// the gray loading displayer.
		ImageLoaderManager.getInstance().displayImage(goods.thumb, holder.pictureView, ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);
		holder.nameView.setText(goods.name);
		// For example, a shop_price of 99 displays as ￥99 and a salesnum of 5 as 5件.
		holder.priceView.setText("￥" + goods.shop_price);
		holder.salesView.setText(goods.salesnum+"件");
		holder.marketPriceView.setText(goods.market_price);
		holder.favourView.setText(goods.haol);

		// OR-ing the strike-through flag keeps the view's existing paint flags; repeating it on a
		// recycled row changes nothing.
		holder.marketPriceView.setPaintFlags(holder.marketPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		if(type == 0)
		{
			holder.typeIcon.setImageResource(R.mipmap.icon_shop_discount_item);
		}
		if(type == 1)
		{
			holder.typeIcon.setImageResource(R.mipmap.icon_shop_recommend_item);
		}

		if(type == 2)
		{
			holder.typeIcon.setImageResource(R.mipmap.icon_shop_hot_item);
		}
		return convertView;
	}

}
