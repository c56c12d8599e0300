/*
 * Shows one goods item. The goods passed in the intent fill the price at once. fetchGoodsInfo then
 * replaces them with the server's copy and loads the detail page from the returned url into the
 * fragment container. Both buttons first pass the login check. Add to cart posts the goods id with
 * quantity 1, while buy now skips the cart and hands ConfirmOrderNowActivity a one-row list built
 * from the current goods.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.server.bean.shop.RecvGoodsIdData;
import com.fentelin.qxkj.server.bean.shop.SendAddShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendGoodsIdData;
import com.fentelin.qxkj.ui.user.LoginGuard;

import java.util.ArrayList;

/**
 * 商品详情: the goods' page (GoodsDetailFragment) with its price, add to cart and buy now.
 */
public class GoodsDetailActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Starts as the intent's copy and is swapped for the fetched one on success; the buttons read
     * whichever is current at click time.
     */
    private GoodsInfo goods;
    private TextView priceView;

    public static void start(Context context, GoodsInfo goods) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_goods_detail);
        super.onCreate(savedInstanceState);
        // Needs the "goods" extra that start puts in the intent.
        goods = (GoodsInfo) getIntent().getSerializableExtra("goods");
        priceView = (TextView) findViewById(R.id.tv_goods_price);
        priceView.setText("￥" + goods.shop_price);
        findViewById(R.id.btn_add_cart).setOnClickListener(this);
        findViewById(R.id.btn_buy_now).setOnClickListener(this);
        ShopApi.fetchGoodsInfo(new SendGoodsIdData(goods.goods_id), new ResponseCallback<RecvGoodsIdData>() {
            @Override
            public void onResponse(RecvGoodsIdData data, ApiError error) {
                // On failure the price from the intent stays on screen and no detail fragment is
                // added.
                if (error != null || data == null) {
                    showShortToast(error != null ? error.getErrorMessage() : "商品信息获取失败");
                    return;
                }
                goods = data.goods;
                priceView.setText("￥" + goods.shop_price);
                // The response can arrive after the activity has finished, so the transaction is
                // made only while it is still alive. commitAllowingStateLoss lets the commit go
                // through even after the activity's state has been saved.
                if (!isActivityFinished()) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_goods_detail, GoodsDetailFragment.newInstance(data.url))
                            .commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_goods_detail;
    }

    @Override
    public void onClick(View v) {
        // A true result from the login guard ends the click here, for both buttons.
        if (LoginGuard.requireLogin(1, this)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_add_cart:
                ShopApi.addToShopCart(new SendAddShopCartData(goods.goods_id, 1), new ResponseCallback<Object>() {
                    @Override
                    public void onResponse(Object data, ApiError error) {
                        showShortToast(error == null ? "已加入购物车" : error.getErrorMessage());
                    }
                });
                break;
            case R.id.btn_buy_now:
                // Buy now builds a cart row by hand: the goods id is written as goods_attr_id, the
                // string shop_price is parsed into goods_price, and the quantity is fixed at 1.
                GoodsCartInfo item = new GoodsCartInfo();
                item.goods_attr_id = String.valueOf(goods.goods_id);
                item.name = goods.name;
                item.goods_price = Double.parseDouble(goods.shop_price);
                item.market_price = goods.market_price;
                item.goods_img = goods.goods_img;
                item.goods_number = 1;
                ArrayList<GoodsCartInfo> items = new ArrayList<>();
                items.add(item);
                ConfirmOrderNowActivity.start(this, items);
                break;
            default:
                break;
        }
    }
}
