/*
 * Shows the outcome of a shop payment. start() packs a PayOkShowData into the intent under
 * "mSelected" and records its bPayOk flag in a static field. onCreate reads the object back, then
 * getProgressDialog binds the views. When the flag is true, the consignee, phone, address and
 * price are filled in; otherwise those rows are hidden and an error icon and message are shown.
 * The two buttons either open the order list or close this screen.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.shop.PayOkShowData;
import com.fentelin.qxkj.ui.user.myOrders.AllOrdersActivity;

public class PayOrderOkActivity extends BaseCompatActivity implements View.OnClickListener{
    /**
     * Shared across instances and written by start(), not restored from the intent;
     * getProgressDialog reads it to choose between the success and failure layouts.
     */
    private static boolean paySucceeded = false;
    private PayOkShowData showData;
    private LinearLayout nameLayout;
    private LinearLayout addressLayout;
    private LinearLayout priceLayout;
    private TextView resultText;
    private ImageView iconImage;
    private TextView nameText;
    private TextView numberText;
    private TextView detailText;
    private TextView priceText;
    private Button toOrderButton;
    private Button toFirstButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_pay_order_ok);
        super.onCreate(savedInstanceState);
        showData = new PayOkShowData();
        // Reads the object start() stored under "mSelected"; opening this activity with no extras
        // bundle would throw here, since getExtras() would return null.
        showData = (PayOkShowData) this.getIntent().getExtras().getSerializable("mSelected");
        getProgressDialog();
    }

    public static void start(Context context, PayOkShowData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mSelected", data);
        intent.putExtras(bundle);
        intent.setClass(context, PayOrderOkActivity.class);
        context.startActivity(intent);
        // Runs after startActivity has returned; the new activity's onCreate is dispatched later
        // on the main thread, so the flag is set before getProgressDialog reads it.
        paySucceeded = data.bPayOk;
    }

    private void getProgressDialog() {
        nameLayout = (LinearLayout) findViewById(R.id.LinearLayout_pay_ok_name);
        addressLayout = (LinearLayout) findViewById(R.id.LinearLayout_pay_ok_address);
        priceLayout = (LinearLayout) findViewById(R.id.LinearLayout_pay_ok_price);

        toOrderButton = (Button) findViewById(R.id.pay_ok_to_order);
        toOrderButton.setOnClickListener(this);
        toFirstButton = (Button) findViewById(R.id.pay_ok_to_first);
        toFirstButton.setOnClickListener(this);
        iconImage = (ImageView) findViewById(R.id.icon_shop_pay_order_ok);
        resultText = (TextView) findViewById(R.id.pay_result_text);
        nameText = (TextView) findViewById(R.id.pay_ok_name);
        numberText = (TextView) findViewById(R.id.pay_ok_number);
        detailText = (TextView) findViewById(R.id.pay_ok_detail);
        priceText = (TextView) findViewById(R.id.pay_ok_price);
        if (paySucceeded) {
            nameText.setText(showData.consignee);
            numberText.setText(showData.mobile);
            // Area and street address are joined with no separator, e.g. area "A" and address "B
            // 1" display as "AB 1".
            detailText.setText(showData.area + showData.address);
            priceText.setText("￥"+showData.price);
        } else {
            // Payment failed: hide the order details and show the error state
            nameLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            iconImage.setImageResource(R.mipmap.icon_shop_pay_order_error);
            resultText.setText("订单未完成");
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_confirm_order;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.pay_ok_to_order:
                AllOrdersActivity.start(this, 5);
                break;
            // Closing this screen returns to whatever activity lies beneath it in the back stack.
            case R.id.pay_ok_to_first:
                finish();
                break;
            default:
                break;
        }
    }
}
