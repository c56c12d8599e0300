/*
 * Collects consignee, phone, region and street for a new shipping address, plus a default flag
 * toggled by tapping its row. The region text comes from a RegionSelectFragment dialog. On submit
 * the trimmed fields are checked and sent through ShopApi.addAddress. On success the same
 * AdressInfo goes back to the caller, and ConfirmNoDetailOrderActivity reads it to fill in its
 * address.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.SendAddAdressData;
import com.fentelin.qxkj.util.UIHelper;
import com.fentelin.qxkj.widget.RegionSelectFragment;

/**
 * 新增收货地址: nothing is sent while a field is blank; on success returns RESULT_OK with the new address under
 * "mSelected".
 */
public class AddNewAdressActivity extends BaseCompatActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText detailEdit;
    private TextView areaView;
    private ImageButton defaultImage;
    /**
     * Holds only 0 or 1 and starts at 0, meaning not the default.
     */
    private int isDefault = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // these views in place.
        setContentView(R.layout.activity_shop_add_new_adress);
        super.onCreate(savedInstanceState);
        nameEdit = (EditText) findViewById(R.id.address_name);
        phoneEdit = (EditText) findViewById(R.id.address_phone);
        detailEdit = (EditText) findViewById(R.id.address_detail_area);
        areaView = (TextView) findViewById(R.id.address_area);
        defaultImage = (ImageButton) findViewById(R.id.is_default);
        findViewById(R.id.LinearLayout_address_area).setOnClickListener(this);
        findViewById(R.id.LinearLayout_is_default).setOnClickListener(this);
        findViewById(R.id.add_new_address).setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_add_address;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LinearLayout_address_area:
                UIHelper.showDialog(this, RegionSelectFragment.newInstance(new RegionSelectFragment.OnClickReginSelectListener() {
                    @Override
                    public void onData(String province, String city, String district) {
                        // The parts are joined with no separator, and submitAddress later reads
                        // this text back as the area.
                        areaView.setText(province + city + district);
                    }
                }), "RegionSelectFragment");
                break;
            case R.id.LinearLayout_is_default:
                // Flips between 0 and 1 (0 becomes 1, 1 becomes 0), and the button image follows
                // the new value.
                isDefault = 1 - isDefault;
                defaultImage.setBackgroundResource(isDefault == 1 ? R.mipmap.icon_shop_set_default_address
                        : R.mipmap.icon_shop_not_set_defalut_address);
                break;
            case R.id.add_new_address:
                submitAddress();
                break;
            default:
                break;
        }
    }

    private void submitAddress() {
        // Final so that the response callback can return this same object.
        final AdressInfo address = new AdressInfo();
        address.consignee = nameEdit.getText().toString().trim();
        address.mobile = phoneEdit.getText().toString().trim();
        address.area = areaView.getText().toString().trim();
        address.address = detailEdit.getText().toString().trim();
        address.is_default = isDefault;
        // Each field is trimmed first, so spaces alone count as empty. If the region dialog was
        // never used the area is empty and the submit stops here.
        if (address.consignee.isEmpty() || address.mobile.isEmpty() || address.area.isEmpty()
                || address.address.isEmpty()) {
            showShortToast("请填写完整的收货地址");
            return;
        }
        ShopApi.addAddress(new SendAddAdressData(address.consignee, address.mobile, address.area, address.address,
                isDefault), new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object data, ApiError error) {
                // On error the screen stays open with its fields filled, so the user can send
                // again.
                if (error != null) {
                    showShortToast(error.getErrorMessage());
                    return;
                }
                showShortToast("添加地址成功");
                Intent result = new Intent();
                // The caller reads the new address from "mSelected"; it carries the values typed
                // here, not anything the server sent back.
                result.putExtra("mSelected", address);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
