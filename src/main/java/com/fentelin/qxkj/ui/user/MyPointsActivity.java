/*
 * Shows the points total, a tips line, the points history and a list of gifts. onCreate sends two
 * independent requests, and each response fills only its own views and adapter, so they can arrive
 * in either order. A failure shows the server's message as a toast, and a null result without an
 * error changes nothing.
 */
package com.fentelin.qxkj.ui.user;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.MyPointsParam;
import com.fentelin.qxkj.server.bean.user.RspMyPoints;
import com.fentelin.qxkj.server.bean.user.RspShopPoints;
import com.fentelin.qxkj.server.bean.user.ShopPointsParam;
import com.fentelin.qxkj.ui.user.adapter.PointsAdapter;
import com.fentelin.qxkj.ui.user.adapter.ShopPointsAdapter;

import java.util.ArrayList;

/**
 * 我的积分: the points total and history, and the gifts they can be exchanged for.
 */
public class MyPointsActivity extends BaseCompatActivity {
    private TextView countView;
    private TextView tipsView;
    private PointsAdapter pointsAdapter;
    private ShopPointsAdapter giftAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        countView = (TextView) findViewById(R.id.tv_points_count);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        // The history adapter starts without data; loadPoints fills it through setDatas.
        pointsAdapter = new PointsAdapter(this, null);
        ((ListView) findViewById(R.id.lv_points)).setAdapter(pointsAdapter);
        giftAdapter = new ShopPointsAdapter(this, new ArrayList<>());
        ((ListView) findViewById(R.id.lv_gifts)).setAdapter(giftAdapter);
        loadPoints();
        loadGifts();
    }

    private void loadPoints() {
        UserApi.getMyPoints(new MyPointsParam(), new ResponseCallback<RspMyPoints>() {
            @Override
            public void onResponse(RspMyPoints data, ApiError error) {
                if (error == null && data != null) {
                    // The total is formatted into the points_text_count string, and the list rows
                    // come from data.list of the same response.
                    countView.setText(getString(R.string.points_text_count, data.pointscount));
                    tipsView.setText(data.tips);
                    pointsAdapter.setDatas(data.list);
                    pointsAdapter.notifyDataSetChanged();
                } else if (error != null) {
                    showShortToast(error.getErrorMessage());
                }
            }
        });
    }

    private void loadGifts() {
        UserApi.getGiftList(new ShopPointsParam(), new ResponseCallback<RspShopPoints>() {
            @Override
            public void onResponse(RspShopPoints data, ApiError error) {
                if (error == null && data != null) {
                    // The gift adapter takes its total from the gift response itself, so it does
                    // not depend on loadPoints finishing first.
                    giftAdapter.setTotalPoints(data.pointscount);
                    giftAdapter.setDatas(data.list);
                    giftAdapter.notifyDataSetChanged();
                } else if (error != null) {
                    showShortToast(error.getErrorMessage());
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_points_title;
    }
}
