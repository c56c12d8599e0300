/*
 * Lets the user follow a circle by entering a value that is sent to CircleApi.attentionByCode. The
 * verifyType launch extra picks the mode. VERIFY_TYPE_PHONE swaps the hint to a phone prompt,
 * hides the notice and changes the title; any other value keeps the invite-code screen. On success
 * the activity posts BooleanEvent(true), shows a success toast and closes. On failure it stays
 * open and shows an error toast.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.event.BooleanEvent;
import com.fentelin.qxkj.server.CircleApi;

import org.greenrobot.eventbus.EventBus;

public class AttentionByOtherActivity extends BaseCompatActivity implements View.OnClickListener{
	public static void start(Context context, int verifyType) {
		Intent starter = new Intent(context, AttentionByOtherActivity.class);
		starter.putExtra("verifyType", verifyType);
		context.startActivity(starter);
	}

	public static final int VERIFY_TYPE_CODE = 1;
	public static final int VERIFY_TYPE_PHONE = 2;
	private EditText inputField;
	private int verifyType;
	private TextView noticeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_by_other);
		// Without the extra, code mode is used.
		verifyType = getIntent().getIntExtra("verifyType", VERIFY_TYPE_CODE);
		inputField = (EditText) findViewById(R.id.et_invite_code);
		noticeView = (TextView) findViewById(R.id.tv_notice);
		if (verifyType == VERIFY_TYPE_PHONE){
			inputField.setHint(R.string.login_prompt_phone);
			noticeView.setVisibility(View.GONE);
			if (titleView != null) {
				titleView.setText(R.string.register_phone_number);
			}
		}
		findViewById(R.id.layout_verify).setOnClickListener(this);

	}
	@Override
	protected int getTitleRes() {
		return R.string.circle_title_attention_by_code;
	}
	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click before the id is checked.
		hideKeyboard(v);
		switch (v.getId())
		{
		case R.id.layout_verify:
		{
			// The input is trimmed, so text made only of spaces counts as empty and gets a prompt
			// toast with no request sent.
			String code = inputField.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				XLTToast.makeText(this, R.string.circle_prompt_attention_by_code).show();
				return;
			}
			// Both modes call the same endpoint with the trimmed text; only the prompts on screen
			// differ.
			CircleApi.attentionByCode(code, new ResponseCallback<ObjectCode>() {

				@Override
				public void onResponse(ObjectCode result, ApiError error) {
					dismissProgress();
					if (error == null) {
						EventBus.getDefault().post(new BooleanEvent(true));
						XLTToast.makeText(AttentionByOtherActivity.this,
								R.string.circle_prompt_attention_success).show();
						finish();
					} else {
						// An empty server message falls back to the generic failure string.
						String toastString = TextUtils.isEmpty(error.getErrorMessage()) ?
								getString(R.string.circle_prompt_attention_fail) : error.getErrorMessage();
						XLTToast.makeText(AttentionByOtherActivity.this, toastString).show();
					}
				}
			});
		}
			break;
		}
	}
}
