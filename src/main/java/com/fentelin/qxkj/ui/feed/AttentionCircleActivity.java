/*
 * Opens the follow flows from one menu, dispatching clicks by view id. It starts
 * AttentionByOtherActivity in code mode, AttentionSchoolBabyActivity with 2 or 1, or
 * AttentionAgeActivity with circle type 1, 2 or 3.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;

public class AttentionCircleActivity extends BaseCompatActivity implements View.OnClickListener{
	public static void start(Context context) {
		Intent starter = new Intent(context,AttentionCircleActivity.class);
		context.startActivity(starter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_circle);
	}
	@Override
	public void onClick(View v) {
		// Each case only launches another screen; this activity keeps no state of its own.
		switch(v.getId()){
			case R.id.layout_input_code:
				AttentionByOtherActivity.start(this, AttentionByOtherActivity.VERIFY_TYPE_CODE);
				break;
			case R.id.layout_input_phone:
				AttentionSchoolBabyActivity.start(this, 2);
				break;
			case R.id.layout_school_baby:
				AttentionSchoolBabyActivity.start(this, 1);
				break;
			// In AttentionAgeActivity, types 1, 2 and 3 select the age, theme and school lists and
			// their titles.
			case R.id.layout_age:
				AttentionAgeActivity.start(this, 1);
				break;
			case R.id.layout_subject:
				AttentionAgeActivity.start(this, 2);
				break;
			case R.id.layout_school:
				AttentionAgeActivity.start(this, 3);
				break;
		}
	}
	@Override
	protected int getTitleRes() {
		return R.string.circle_title_attention;
	}
}
