/*
 * Shows whether paying for a class order succeeded. start() launches the screen and stores the
 * outcome in a static flag, which getProgressDialog reads when it binds the views. Success leaves
 * the layout as defined. Failure hides the ok button row, shows the error row and switches the
 * icon and text. Each of the four buttons just closes the screen.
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

public class PayClassOrderOkActivity extends BaseCompatActivity implements View.OnClickListener{

	private Button okOrderButton,okFirstButton,errorOrderButton,errorFirstButton;
	private LinearLayout okLayout,errorLayout;
	private TextView resultText;
	private ImageView resultIcon;
	/**
	 * Static, so it carries the outcome from start() into the new instance and keeps the most
	 * recent value; an instance launched without start() sees whatever was stored last.
	 */
	private static boolean paySuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_class_pay_order_ok);
		super.onCreate(savedInstanceState);
		getProgressDialog();
	}

	public static void start(Context context, boolean paySuccessfully) {
		Intent intent = new Intent();
		intent.setClass(context, PayClassOrderOkActivity.class);
		context.startActivity(intent);
		// Stored after startActivity returns; the new screen reads it later in getProgressDialog.
		paySuccess = paySuccessfully;
	}

	private void getProgressDialog() {
		okLayout = (LinearLayout)this.findViewById(R.id.LinearLayout_pay_ok_to_order);
		errorLayout = (LinearLayout)this.findViewById(R.id.LinearLayout_pay_error_to_order);
		okOrderButton = (Button) this.findViewById(R.id.pay_ok_to_order);
		okOrderButton.setOnClickListener(this);
		okFirstButton = (Button) this.findViewById(R.id.pay_ok_to_first);
		okFirstButton.setOnClickListener(this);
		errorOrderButton = (Button) this.findViewById(R.id.pay_error_to_order);
		errorOrderButton.setOnClickListener(this);
		errorFirstButton = (Button) this.findViewById(R.id.pay_error_to_first);
		errorFirstButton.setOnClickListener(this);
		resultIcon = (ImageView) this.findViewById(R.id.icon_shop_pay_order_ok);
		resultText = (TextView) this.findViewById(R.id.pay_result_text);
		// Only failure changes the views; on success the icon, the text and both rows stay as the
		// layout defines them.
		if(!paySuccess){
			okLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			resultIcon.setImageResource(R.mipmap.icon_shop_pay_order_error);
			resultText.setText("支付未成功");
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
		// All four ids close the screen; none of them navigates elsewhere.
		case R.id.pay_ok_to_order:
			finish();
			break;
		case R.id.pay_ok_to_first:
			finish();
			break;
		case R.id.pay_error_to_order:
			finish();
			break;
		case R.id.pay_error_to_first:
			finish();
			break;
		default:
			break;
		}
	}	
}
