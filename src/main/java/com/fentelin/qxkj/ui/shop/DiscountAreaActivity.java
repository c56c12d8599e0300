/*
 * Shows the discount goods in a pull-to-refresh list, opens a goods detail screen on a row tap,
 * and opens the shopping cart from the cart icon after a login check. onCreate sets up the views
 * and then calls loadGoods, which fills goodsList through startLoading and binds a
 * ShopGoodsAdapter to the list view.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fentelin.qxkj.BaseListActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.server.bean.shop.RecvDiscountGoodsData;
import com.fentelin.qxkj.ui.shop.adapter.ShopGoodsAdapter;
import com.fentelin.qxkj.ui.user.LoginGuard;

import java.util.ArrayList;

/**
 * 折扣专区
 */
public class DiscountAreaActivity extends BaseListActivity implements OnClickListener,
        OnItemClickListener {

    private ArrayList<GoodsInfo> goodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_discount);
        initViews();
        loadGoods();
    }

    private void initViews() {
        goodsList = new ArrayList<GoodsInfo>();
        setRefreshOnStart(true);
        findViewById(R.id.iv_shop_cart).setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_discount_area;
    }

    @Override
    protected int getListViewId() {
        return R.id.pull_refresh_list;
    }

    /**
     * Starts a fresh list before each load. The adapter is created after startLoading is called; the
     * success callback uses the adapter field. onError leaves the list unchanged.
     */
    private void loadGoods () {
        goodsList = new ArrayList<GoodsInfo>();
        startLoading(new ShopApi.DiscountSource(), new ListCallback<RecvDiscountGoodsData>() {
            @Override
            public void onSuccess(RecvDiscountGoodsData data) {
                goodsList.addAll(data.getList());
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ApiError error) {

            }
        });

        // The adapter is built on the goodsList instance created at the start of this call, the
        // same one the success callback appends to.
        listAdapter = new ShopGoodsAdapter(this, goodsList, 0);
        ((ListView) pullRefreshListView.getRefreshableView()).setAdapter(listAdapter);
        pullRefreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_shop_cart:
                // The cart opens only when requireLogin returns false; the 1 passed to it is used
                // as it stands.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions from the list view count its header views, so those are subtracted first; with
        // one header, a tap at position 3 selects item 2.
        position -= ((ListView)pullRefreshListView.getRefreshableView()).getHeaderViewsCount();
        GoodsInfo data = (GoodsInfo) listAdapter.getItem(position);
        // The tapped GoodsInfo is handed straight to the detail screen.
        GoodsDetailActivity.start(this, data);
    }

}
