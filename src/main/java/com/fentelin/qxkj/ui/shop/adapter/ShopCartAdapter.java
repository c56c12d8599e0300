/*
 * Feeds cart goods to a list view: setGoods copies the passed goods into the adapter's own list
 * and refreshes, and getView binds each row's name, price, quantity and picture through a view
 * holder kept in the row's tag. The constructing Context is cast to View.OnClickListener and
 * stored in clickListener, so a context that does not implement that interface throws
 * ClassCastException at construction. getSelectedGoods returns the adapter's own selection list
 * object, not a copy.
 */
package com.fentelin.qxkj.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;

import java.util.ArrayList;

public class ShopCartAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Owned by the adapter; setGoods replaces its contents, so later changes to the caller's list
	 * do not reach the view until setGoods is called again.
	 */
	private ArrayList<GoodsCartInfo> goodsList;
	private ArrayList<GoodsCartInfo> selectedList;

	public double totalPrice;
	public int cartCount;

	public View.OnClickListener clickListener;

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; position is
	 * rewritten on every bind, so it names the item the row currently shows.
	 */
	public class CartViewHolder {
		TextView nameView;
		ImageButton deleteButton;
		LinearLayout checkLayout;
		TextView priceView;
		TextView numberView;
		ImageView pictureView;

		public int position;
	}

	public ShopCartAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickListener = (View.OnClickListener) context;

		goodsList = new ArrayList<GoodsCartInfo>();
		selectedList = new ArrayList<GoodsCartInfo>();
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	public ArrayList<GoodsCartInfo> getSelectedGoods() {
		return selectedList;
	}

	/**
	 * Clearing before addAll makes the count match exactly the passed goods; an empty list leaves
	 * no rows.
	 */
	public void setGoods(ArrayList<GoodsCartInfo> goods) {
		goodsList.clear();
		goodsList.addAll(goods);
		notifyDataSetChanged();
	}

	public GoodsCartInfo getCartItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getCartItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever setGoods changes the order or size of
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views looked up once; otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			holder = new CartViewHolder();
			convertView = inflater.inflate(R.layout.item_shop_cart, parent, false);

			holder.nameView = (TextView) convertView.findViewById(R.id.shop_cart_goods_name);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.shop_cart_goods_pik);
			holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_shop_cart_goods_pik);
			holder.priceView = (TextView) convertView.findViewById(R.id.shop_cart_price);
			holder.numberView = (TextView) convertView.findViewById(R.id.shop_cart_sale_number);
			holder.pictureView = (ImageView) convertView.findViewById(R.id.shop_cart_goods_picture);

			convertView.setTag(holder);
		} else {
			holder = (CartViewHolder) convertView.getTag();
		}

		holder.position = position;
		final GoodsCartInfo cartInfo = getCartItem(position);

		holder.nameView.setText(cartInfo.name);
		
		// Hidden on every bind, so a recycled row never shows the check area either.
		holder.checkLayout.setVisibility(View.GONE);

		// The price is prefixed with the yuan sign; for example, a goods_price of 12.5 displays as
		// ¥12.5.
		holder.priceView.setText("¥"+String.valueOf(cartInfo.goods_price));
		holder.numberView.setText(String.valueOf(cartInfo.goods_number));

		ImageLoaderManager.getInstance().displayImage(cartInfo.goods_img, holder.pictureView, ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);

		return convertView;
	}
}
