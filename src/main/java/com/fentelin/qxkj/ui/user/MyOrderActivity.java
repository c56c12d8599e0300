/*
 * Order menu screen with five rows, each opening AllOrdersActivity with its own number. All orders
 * uses 5; paying, sending, receiving and express use 1 to 4 in that order.
 */
package com.fentelin.qxkj.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.ui.user.myOrders.AllOrdersActivity;

public class MyOrderActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Kept only to attach click listeners in onCreate; no other method reads them.
     */
    private LinearLayout allOrdersLayout;
    private LinearLayout payingLayout;
    private LinearLayout sendingLayout;
    private LinearLayout receivingLayout;
    private LinearLayout expressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        allOrdersLayout = (LinearLayout) findViewById(R.id.layout_allOrders);
        payingLayout = (LinearLayout) findViewById(R.id.layout_paying);
        sendingLayout = (LinearLayout) findViewById(R.id.layout_sending);
        receivingLayout = (LinearLayout) findViewById(R.id.layout_receiving);
        expressLayout = (LinearLayout) findViewById(R.id.layout_express);

        allOrdersLayout.setOnClickListener(this);
        payingLayout.setOnClickListener(this);
        sendingLayout.setOnClickListener(this);
        receivingLayout.setOnClickListener(this);
        expressLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each row's view id picks the number passed on. A new row needs both a listener in
        // onCreate and a case here.
        switch (view.getId()) {
            case R.id.layout_allOrders:
                AllOrdersActivity.start(this, 5);
                break;
            case R.id.layout_paying:
                AllOrdersActivity.start(this, 1);
                break;

            case R.id.layout_sending:
                AllOrdersActivity.start(this, 2);
                break;

            case R.id.layout_receiving:
                AllOrdersActivity.start(this, 3);
                break;

            case R.id.layout_express:
                AllOrdersActivity.start(this, 4);
                break;

            // Clicks from any other view do nothing.
            default:
                break;


        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.order_title;
    }

}
