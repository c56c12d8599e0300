/*
 * Edits an existing shipping address passed in through the launching intent, sends the change to
 * the server and hands the updated record back as the activity result. start packs an AdressInfo
 * under "mAdressInfo"; onCreate reads it, and initViews fills the form and the default flag from
 * it. Taps on the default row flip isDefault, and taps on the area row open a region picker. On
 * submit, checkInput copies the four texts into fields that submitAddress then sends. On success
 * the same AdressInfo is updated and returned as "mSelected" with RESULT_OK.
 */
package com.fentelin.qxkj.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.SendEditAdressData;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.util.UIHelper;
import com.fentelin.qxkj.widget.RegionSelectFragment;

public class EditAddressActivity extends BaseCompatActivity
		implements View.OnClickListener {

	private LinearLayout areaLayout;
	private LinearLayout defaultLayout;
	private Button submitButton;
	private ImageButton defaultImage;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText detailEdit;
	/**
	 * The record being edited; its address_id identifies the address on the server, and its fields
	 * are overwritten after a successful edit.
	 */
	private AdressInfo addressInfo;
	private TextView areaView;
	/**
	 * Snapshot of the form taken by checkInput and read by submitAddress and its callback, so
	 * checkInput must run before each submit.
	 */
	String consigneeName, mobileNumber, areaText, addressDetail;
	/**
	 * 1 marks the address as default and 0 does not; the default row's click and the initial
	 * record both set it.
	 */
	int isDefault = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_shop_add_new_adress);

		super.onCreate(savedInstanceState);
		addressInfo = new AdressInfo();
		Bundle bundle = getIntent().getExtras();
		// The activity must be launched with extras holding an AdressInfo under "mAdressInfo", as
		// start does; without extras, bundle is null and this line throws.
		addressInfo = (AdressInfo) bundle.getSerializable("mAdressInfo");
		initViews();
	}

	public static void start(Context context, AdressInfo adressInfo) {
		Intent intent = new Intent(context, EditAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mAdressInfo", adressInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void initViews() {

		areaLayout = (LinearLayout) findViewById(R.id.LinearLayout_address_area);
		areaLayout.setOnClickListener(this);

		defaultLayout = (LinearLayout) findViewById(R.id.LinearLayout_is_default);
		defaultLayout.setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.add_new_address);
		submitButton.setOnClickListener(this);

		defaultImage = (ImageButton) findViewById(R.id.is_default);

		nameEdit = (EditText) findViewById(R.id.address_name);
		nameEdit.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.address_phone);
		phoneEdit.setOnClickListener(this);

		areaView = (TextView) findViewById(R.id.address_area);

		detailEdit = (EditText) findViewById(R.id.address_detail_area);
		detailEdit.setOnClickListener(this);

		// 设置初始数据
		nameEdit.setText(addressInfo.consignee);
		phoneEdit.setText(addressInfo.mobile);
		areaView.setText(addressInfo.area);
		detailEdit.setText(addressInfo.address);
		// Only the value 1 switches the icon and the flag; any other value leaves isDefault at 0
		// and the layout's own icon.
		if (addressInfo.is_default == 1)
		{
			defaultImage.setBackgroundResource(R.mipmap.icon_shop_set_default_address);
			isDefault =1;
		}

	}

	/**
	 * The snapshot keeps the raw text, but the check trims it, so a name of only spaces fails ("
	 * " trims to length 0), while " Li " passes and is sent with its spaces.
	 */
	private boolean checkInput() {
		consigneeName = nameEdit.getText().toString();
		mobileNumber = phoneEdit.getText().toString();
		areaText = areaView.getText().toString();
		addressDetail = detailEdit.getText().toString();

		if (nameEdit.getText().toString().trim().length() == 0
				|| phoneEdit.getText().toString().trim().length() == 0
				|| areaView.getText().toString().trim().length() == 0
				|| detailEdit.getText().toString().trim().length() == 0) {
			return false;
		}
		return true;
	}

	private void submitAddress() {
		// The address_id comes from the received record, and the other values come from the
		// snapshot, so the form state after checkInput is what gets saved.
		SendEditAdressData editAdress = new SendEditAdressData(addressInfo.address_id,consigneeName, mobileNumber,areaText,
				addressDetail,isDefault);
		ShopApi.editAddress(editAdress, new ResponseCallback<Object>() {

			@Override
			public void onResponse(Object response, ApiError error) {
				// Success needs both no error and a non-null response; a null error with a null
				// response falls through to the network-failure message.
				if (error == null && response != null) {
					// A duration of 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(EditAddressActivity.this.getApplicationContext(), "编辑地址成功", 0).show();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The record the caller passed in is updated in place before it is returned,
					// so the result carries the edited values with the original address_id.
					addressInfo.consignee = consigneeName;
					addressInfo.mobile = mobileNumber;
					addressInfo.area = areaText;
					addressInfo.address = addressDetail;
					addressInfo.is_default = isDefault;
					bundle.putSerializable("mSelected", addressInfo);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					EditAddressActivity.this.finish();
				} else if(error!=null){
					Toast.makeText(EditAddressActivity.this.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(EditAddressActivity.this.getApplicationContext(), "编辑地址失败，请检查网络", 0).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.LinearLayout_address_area:
			showRegionDialog();
			break;
		case R.id.LinearLayout_is_default:
			if (isDefault == 0)
			{
				defaultImage.setBackgroundResource(R.mipmap.icon_shop_set_default_address);
				isDefault = 1;
			}
			else{
				defaultImage.setBackgroundResource(R.mipmap.icon_shop_not_set_defalut_address);
				isDefault = 0;
			}
			break;
		case R.id.add_new_address:
			// A failed check shows no message; the tap simply does nothing.
			if (checkInput())
				submitAddress();
			break;
		}

	}

	@Override
	protected int getTitleRes() {
		return R.string.shop_text_edit_address;
	}

	private void showRegionDialog() {
		RegionSelectFragment f = RegionSelectFragment
				.newInstance(new RegionSelectFragment.OnClickReginSelectListener() {

					@Override
					public void onData(String province, String city,
							String district) {
						// The parts are joined with no separator: province "A", city "B" and
						// district "C" give "ABC", which becomes areaText on the next submit.
						areaView.setText(province + city + district);
					}
				});
		UIHelper.showDialog(this, f, "RegionSelectFragment");
	}

}
