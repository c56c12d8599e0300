/*
 * Shows the cart and keeps a selection held in the list view's checked positions. Every row tap
 * and every reload recomputes the adapter's selected goods, count and total from those positions.
 * The cart is fetched again on each onResume and after a batch of deletes finishes. Delete and
 * checkout both act on the selected goods, and when none are selected they only show a warning.
 */
package com.fentelin.qxkj.ui.shop;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;
import com.fentelin.qxkj.server.bean.shop.RecvShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendDeleteShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendShopCartData;
import com.fentelin.qxkj.ui.shop.adapter.ShopCartAdapter;

import java.util.ArrayList;

/**
 * 购物车: tapping rows selects them; the total follows the selection; the selected goods are deleted or checked out.
 */
public class ShoppingCartActivity extends BaseCompatActivity implements View.OnClickListener {

    private ListView listView;
    private ShopCartAdapter adapter;
    private TextView totalView;
    /**
     * Delete requests still awaiting a response; the cart reloads when this reaches zero.
     */
    private int pendingDeletes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_cart);
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.shop_cart_list_view);
        listView.setEmptyView(findViewById(R.id.tv_cart_empty));
        adapter = new ShopCartAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateSelection();
            }
        });
        totalView = (TextView) findViewById(R.id.shop_cart_total);
        findViewById(R.id.btn_cart_delete).setOnClickListener(this);
        findViewById(R.id.btn_cart_checkout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCart();
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_cart;
    }

    private void loadCart() {
        ShopApi.fetchShopCart(new SendShopCartData(), new ResponseCallback<RecvShopCartData>() {
            @Override
            public void onResponse(RecvShopCartData data, ApiError error) {
                if (error != null || data == null) {
                    showShortToast(error != null ? error.getErrorMessage() : "购物车获取失败");
                    return;
                }
                // Checked positions are plain indexes, so they are cleared before the new goods
                // arrive; otherwise they would select whatever rows now sit at those places.
                // updateSelection then rebuilds the selection and total from nothing.
                listView.clearChoices();
                adapter.setGoods(data.list);
                updateSelection();
            }
        });
    }

    /** Takes the checked rows as the adapter's selection and shows their total. */
    private void updateSelection() {
        ArrayList<GoodsCartInfo> selected = adapter.getSelectedGoods();
        // The adapter's list is emptied and refilled in place rather than replaced, and totalPrice
        // restarts at 0, so nothing from the previous pass carries over.
        selected.clear();
        adapter.totalPrice = 0;
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checked.get(i)) {
                GoodsCartInfo item = adapter.getCartItem(i);
                selected.add(item);
                // Each checked row adds goods_price times goods_number through the order screen's
                // money helpers.
                adapter.totalPrice = ConfirmOrderActivity.addMoney(adapter.totalPrice,
                        ConfirmOrderActivity.multiplyMoney(item.goods_price, item.goods_number));
            }
        }
        adapter.cartCount = selected.size();
        totalView.setText("合计：￥" + adapter.totalPrice);
    }

    @Override
    public void onClick(View v) {
        ArrayList<GoodsCartInfo> selected = adapter.getSelectedGoods();
        if (selected.isEmpty()) {
            showShortToast("请先选择商品");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cart_delete:
                // Every selected row gets its own delete request. The counter is set to the batch
                // size first, so the last response to arrive, success or error, triggers a single
                // reload. With 3 selected, the responses take it 3 → 2 → 1 → 0, and only the last
                // one reloads.
                pendingDeletes = selected.size();
                for (GoodsCartInfo item : selected) {
                    ShopApi.deleteShopCartItem(new SendDeleteShopCartData(item.rec_id), new ResponseCallback<Object>() {
                        @Override
                        public void onResponse(Object data, ApiError error) {
                            if (error != null) {
                                showShortToast(error.getErrorMessage());
                            }
                            if (--pendingDeletes == 0) {
                                loadCart();
                            }
                        }
                    });
                }
                break;
            case R.id.btn_cart_checkout:
                // A new list is passed, so a later reselection, which clears the adapter's list,
                // cannot change what checkout received.
                ConfirmOrderActivity.startWithCart(this, new ArrayList<>(selected));
                break;
            default:
                break;
        }
    }
}
