/*
 * Shows the outcome of paying for a book order. start() passes a PayOkShowData under the extras
 * key "mSelected" and copies its bPayOk flag into a static field. onCreate reads the data back,
 * and getProgressDialog binds the views and fills them according to that flag. On success the
 * consignee, phone, address and price are shown. Otherwise those rows are hidden and the icon and
 * text switch to the unpaid state.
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

public class PayBookOrderOkActivity extends BaseCompatActivity implements View.OnClickListener{

	private PayOkShowData payData;
	private Button orderButton,firstButton;
	private LinearLayout nameLayout,addressLayout,priceLayout,toOrderLayout;
	private TextView nameView,numberView,detailView,priceView,resultText;
	private ImageView resultIcon;
	/**
	 * Static and written by start(), so it holds the flag from the most recent start() call, not a
	 * value carried in this activity's own intent.
	 */
	private static boolean paySuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_pay_order_ok);
		super.onCreate(savedInstanceState);
		payData = new PayOkShowData();
		payData = (PayOkShowData) getIntent().getExtras()
				.getSerializable("mSelected");
		getProgressDialog();
	}

	public static void start(Context context, PayOkShowData payOkData) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mSelected", payOkData);
		intent.putExtras(mBundle);
		intent.setClass(context, PayBookOrderOkActivity.class);
		context.startActivity(intent);
		// Set after startActivity returns; the new screen reads it later in getProgressDialog.
		paySuccess = payOkData.bPayOk;
	}

	private void getProgressDialog() {
		nameLayout = (LinearLayout)this.findViewById(R.id.LinearLayout_pay_ok_name);
		addressLayout = (LinearLayout)this.findViewById(R.id.LinearLayout_pay_ok_address);
		priceLayout = (LinearLayout)this.findViewById(R.id.LinearLayout_pay_ok_price);
		toOrderLayout  =(LinearLayout)this.findViewById(R.id.LinearLayout_pay_ok_to_order);
		// The to-order row and its button are hidden whatever the outcome.
		toOrderLayout.setVisibility(View.GONE);
		orderButton = (Button) this.findViewById(R.id.pay_ok_to_order);
		orderButton.setOnClickListener(this);
		firstButton = (Button) this.findViewById(R.id.pay_ok_to_first);
		firstButton.setOnClickListener(this);
		resultIcon = (ImageView) this.findViewById(R.id.icon_shop_pay_order_ok);
		resultText = (TextView) this.findViewById(R.id.pay_result_text);
		nameView = (TextView) this.findViewById(R.id.pay_ok_name);
		numberView = (TextView) this.findViewById(R.id.pay_ok_number);
		detailView = (TextView) this.findViewById(R.id.pay_ok_detail);
		priceView = (TextView) this.findViewById(R.id.pay_ok_price);
		orderButton.setVisibility(View.GONE);
		if(paySuccess){
			nameView.setText(payData.consignee);
			numberView.setText(payData.mobile);
			// Area and street address are joined with no separator.
			detailView.setText(payData.area + payData.address);
			// The price is shown prefixed with the ￥ sign.
			priceView.setText("￥" + payData.price);
		}else{
			nameLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.GONE);
			resultIcon.setImageResource(R.mipmap.icon_shop_pay_order_error);
			resultText.setText("支付未完成");
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.shop_text_confirm_order;
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.pay_ok_to_order:
			AllOrdersActivity.start(this, 5);
			break;
		case R.id.pay_ok_to_first:
			// Closes this screen and returns to whatever lies beneath it.
			finish();
			break;
		default:
			break;
		}
	}
}
