/*
 * Shows the user's orders filtered by a status code taken from the launching intent, loading them
 * through UserApi into an OrderListAdapter. The first load and every full reload go through
 * getProgressDialog, which switches the LoadingViewHolder between progress, content, error and
 * empty views. A pull-down refresh goes through refreshOrders instead, which only replaces the
 * list and ends the refresh animation. Full reloads are triggered by the reload and empty buttons,
 * by a RESULT_OK from a child activity and by a PlainSignalAlt event. onCreate must run first,
 * because it creates the views, adapter and holder that every callback uses.
 */
package com.fentelin.qxkj.ui.user.myOrders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.event.PlainSignalAlt;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.bean.user.MyOrdersParam;
import com.fentelin.qxkj.server.bean.user.RspMyOrders;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.ui.user.adapter.OrderListAdapter;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllOrdersActivity extends BaseCompatActivity implements
        View.OnClickListener {
    private PullToRefreshListView pullRefreshListView;

    private ListView listView;

    private LoadingViewHolder loadingViewHolder;

    private String pageTitle;

    private OrderListAdapter orderAdapter;

    public int orderType;

    /**
     * The new-task flag lets callers start this screen from a context that is not an activity.
     */
    public static void start(Context context, int orderType) {
        Intent intent = new Intent(context, AllOrdersActivity.class);
        intent.putExtra("type", orderType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_orders);
        // Paired with the unregister in onDestroy, so the event bus stops delivering reloads to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        // A missing extra falls back to 5, the all-orders case, and that same code is sent to the
        // server as the status filter.
        orderType = getIntent().getIntExtra("type", 5);
        AppLogger.d("进入页面类型：" + String.valueOf(orderType));
        // A type outside 1 to 5 leaves pageTitle null, and that null is still passed to the
        // adapter.
        if (orderType == 1)
            pageTitle = "待付款";
        else if (orderType == 2)
            pageTitle = "待发货";
        else if (orderType == 3)
            pageTitle = "待收货";
        else if (orderType == 4)
            pageTitle = "待评价";
        else if (orderType == 5)
            pageTitle = "全部订单";

        if (titleView != null) {
            titleView.setText(pageTitle);
        }

        pullRefreshListView = (PullToRefreshListView) this
                .findViewById(R.id.pull_refresh_list);
        listView = pullRefreshListView.getRefreshableView();
        // Only pull-down is enabled, so the empty pull-up callback is never reached and there is
        // no paging.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshOrders();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }

                });

        View loadingContainer = findViewById(R.id.loading_container);

        // The activity is passed twice, once as the context and once as the listener whose onClick
        // handles the reload and empty ids.
        loadingViewHolder = new LoadingViewHolder(pullRefreshListView,
                loadingContainer, this, this);

        orderAdapter = new OrderListAdapter(this, new LinkedList<>(),
                pageTitle);
        listView.setAdapter(orderAdapter);

        getProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a new request on each call, so repeated reloads each start their own server call.
     */
    protected void getProgressDialog() {
        // show the progress view while loading
        loadingViewHolder.showView(4);

        MyOrdersParam req = new MyOrdersParam();

        req.status = orderType;
        UserApi.getMyOrders(req, new ResponseCallback() {
            @Override
            public void onResponse(Object object, ApiError error) {
                handleOrdersResult((RspMyOrders) object, error);
            }

            public void handleOrdersResult(RspMyOrders result, ApiError error) {
                // Orders are shown only when there is no error and the list is non-empty. A
                // response with no error but zero orders goes to the empty branch instead.
                if (error == null && result != null && result.list.size() > 0) {
                    showOrders(result);
                    loadingViewHolder
                            .showView(3);
                } else {
                    if (error != null) {
                        // NetWork error
                        loadingViewHolder
                                .showView(2);
                    } else {
                        // no orders
                        loadingViewHolder
                                .showView(1);

                    }
                }
            }
        });

    }

    /**
     * Unlike getProgressDialog, this leaves the loading views alone and shows an empty result as
     * an empty list.
     */
    protected void refreshOrders() {

        MyOrdersParam req = new MyOrdersParam();

        req.status = orderType;
        UserApi.getMyOrders(req, new ResponseCallback() {
            @Override
            public void onResponse(Object object, ApiError error) {
                handleRefreshResult((RspMyOrders) object, error);
            }

            public void handleRefreshResult(RspMyOrders result, ApiError error) {
                // The refresh indicator is closed one second after any response, success or
                // failure, so a failed refresh does not spin forever.
                pullRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshListView.onRefreshComplete();
                    }
                }, 1000);
                if (error == null && result != null) {
                    showOrders(result);
                }
            }
        });

    }

    /**
     * Clearing before setDatas makes the new response replace the old rows instead of being
     * appended to them.
     */
    protected void showOrders(RspMyOrders result) {
        orderAdapter.clear();
        orderAdapter.setDatas(result.list);
        orderAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Both ids restart the full load, showing the progress view again.
        case R.id.empty_action:
        case R.id.btn_reload:
            getProgressDialog();
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.d("--------pingjia" + requestCode + "和" + resultCode);
        // Any child activity that returns RESULT_OK causes a reload, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            AppLogger.d("=============pingjia");
            getProgressDialog();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.all_orders_title;
    }

    // reload the orders when the event is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlainSignalAlt event) {
        if (event != null) {
            getProgressDialog();
        }
    }

}
