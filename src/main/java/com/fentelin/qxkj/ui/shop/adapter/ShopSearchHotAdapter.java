/*
 * Shows hot search keywords as text rows, each painted in a color from RandomUtils.randomColor.
 * The color is chosen again on every bind, so a keyword's color changes each time its row is
 * redrawn or scrolled back into view. The context passed in is cast to View.OnClickListener and
 * kept in clickListener, so it must implement that interface.
 */
package com.fentelin.qxkj.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.util.RandomUtils;

import java.util.ArrayList;

public class ShopSearchHotAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> keywords;

	public View.OnClickListener clickListener;
	private RandomUtils randomUtils;
    private Context context;
	public class SearchHotViewHolder {
		TextView keywordView;

		public int position;
	}

	public ShopSearchHotAdapter(Context c) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickListener = (View.OnClickListener) c;

		keywords = new ArrayList<String>();
		randomUtils=new RandomUtils();
		this.context = c;
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	/**
	 * The keywords are copied in place of the old ones, so later edits to keys do not show until
	 * this is called again.
	 */
	public void setKeywords(ArrayList<String> keys) {
		keywords.clear();
		keywords.addAll(keys);
		notifyDataSetChanged();
	}

	public String getKeyword(int position) {
		return keywords.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getKeyword(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHotViewHolder holder = null;
		// A new row inflates the layout and caches its single text view; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			holder = new SearchHotViewHolder();
			convertView = inflater.inflate(R.layout.item_shop_search_hot, parent, false);

			holder.keywordView = (TextView) convertView.findViewById(R.id.shop_search_hot_tv);
			convertView.setTag(holder);
		} else {
			holder = (SearchHotViewHolder) convertView.getTag();
		}

		holder.position = position;
		// Despite its name, this local holds the keyword string, not a view.
		String keywordView = getKeyword(position);

		holder.keywordView.setText(keywordView);
		holder.keywordView.setTextColor(randomUtils.randomColor());
		return convertView;
	}
}
