/*
 * Lists hot goods through the base list activity's loading mechanism with a ShopGoodsAdapter.
 * loadHotGoods starts ShopApi.HotGoodsSource and appends each successful response to the list the
 * adapter shows. The cart icon opens the shopping cart behind a login check, and tapping a row
 * opens that item's detail page.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.qxkj.BaseListActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.server.bean.shop.RecvHotGoodsData;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.ui.shop.adapter.ShopGoodsAdapter;
import com.fentelin.qxkj.ui.user.LoginGuard;

import java.util.ArrayList;

public class HotAreaActivity extends BaseListActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Shared with listAdapter, so appending here and calling notifyDataSetChanged is how new rows
	 * appear.
	 */
	private ArrayList<GoodsInfo> goodsList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shop_discount);
		initViews();
		loadHotGoods();
	}
	
	private void initViews() {
		goodsList = new ArrayList<>();
		findViewById(R.id.iv_shop_cart).setOnClickListener(this);
	}
	
	@Override
	protected int getTitleRes() {
		return R.string.shop_text_hot_area;
	}
	
	@Override
	protected int getListViewId() {
		return R.id.pull_refresh_list;
	}
	
	private void loadHotGoods()
	{
		goodsList = new ArrayList<>();
		startLoading(new ShopApi.HotGoodsSource(), new ListCallback<RecvHotGoodsData>() {

			@Override
			public void onError(ApiError error) {
			}

			@Override
			public void onSuccess(RecvHotGoodsData response) {
				// Each success appends without clearing, so the rows from successive responses
				// accumulate in one list.
				goodsList.addAll(response.getList());
				listAdapter.notifyDataSetChanged();
			}
			
		});
		listAdapter = new ShopGoodsAdapter(this, goodsList, 2);
		((ListView)pullRefreshListView.getRefreshableView()).setAdapter(listAdapter);
		pullRefreshListView.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_shop_cart:
			// The cart opens only when requireLogin returns false.
			if (!LoginGuard.requireLogin(1, this)) {
				intent.setClass(this, ShoppingCartActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions reported by the ListView count its header views, so they are subtracted to get
		// an adapter index; with one header, tapped position 3 becomes item 2.
		position = position - ((ListView) pullRefreshListView.getRefreshableView()).getHeaderViewsCount();
		GoodsDetailActivity.start(this, (GoodsInfo)listAdapter.getItem(position));
	}

}
