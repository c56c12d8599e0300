/*
 * Lists recommended shop goods. onCreate sets the layout and wires the cart icon, then
 * loadRecommendGoods starts a load through the base list activity and attaches a ShopGoodsAdapter
 * over goodsList. Tapping a row opens that item's detail page, and the cart icon opens the
 * shopping cart when the login check allows it.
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
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.server.bean.shop.RecvRecommendGoodsData;
import com.fentelin.qxkj.ui.shop.adapter.ShopGoodsAdapter;
import com.fentelin.qxkj.ui.user.LoginGuard;

import java.util.ArrayList;

public class RecommendAreaActivity extends BaseListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ArrayList<GoodsInfo> goodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_discount);
        initCartView();
        loadRecommendGoods();
    }

    private void initCartView() {
        goodsList = new ArrayList<>();
        findViewById(R.id.iv_shop_cart).setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_recommend_area;
    }

    @Override
    protected int getListViewId() {
        return R.id.pull_refresh_list;
    }

    private void loadRecommendGoods() {
        // The adapter below is built on this same list instance, so items appended in onSuccess
        // appear once notifyDataSetChanged is called.
        goodsList = new ArrayList<>();
        startLoading(new ShopApi.RecommendSource(), new ListCallback<RecvRecommendGoodsData>() {
            @Override
            public void onSuccess(RecvRecommendGoodsData data) {
                goodsList.addAll(data.getList());
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ApiError error) {

            }
        });
        listAdapter = new ShopGoodsAdapter(RecommendAreaActivity.this, goodsList, 1);
        // The adapter goes on the inner ListView of the pull-to-refresh wrapper, while item clicks
        // are registered on the wrapper itself.
        ListView listView = pullRefreshListView.getRefreshableView();
        listView.setAdapter(listAdapter);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the list's header views
        final int pos = position - pullRefreshListView.getRefreshableView().getHeaderViewsCount();
        // With one header view, a tap at position 1 maps to adapter index 0.
        GoodsInfo info = (GoodsInfo) listAdapter.getItem(pos);
        GoodsDetailActivity.start(this, info);
    }
}
