/*
 * Confirms exchanging points for a gift sent to a delivery address. The gift comes in as the
 * "shopPoints" parcelable and is shown when the views are bound. onCreate then loads the address
 * list and shows the default address, the first one, or none. The address row opens a picker for
 * another address. When the list is empty, the add-address screen is opened, and its result
 * reloads the list. The exchange button sends one unit of the gift with the selected address and
 * opens the success screen when the server answers res == 1.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.RecvListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendListAdressData;
import com.fentelin.qxkj.server.bean.user.DuihuanParam;
import com.fentelin.qxkj.server.bean.user.ShopPoints;
import com.fentelin.qxkj.ui.shop.AddNewAdressActivity;
import com.fentelin.qxkj.ui.shop.SelectAddressActivity;

import java.util.ArrayList;

public class ConfirmPointActivity extends BaseCompatActivity implements View.OnClickListener {
    private Button exchangeButton;
    /**
     * Read from the intent in initViews; every later step, including submitExchange, uses its gid,
     * image, name and points.
     */
    private ShopPoints shopPoints;
    private LinearLayout addressLayout;
    private TextView addressNameView;
    private TextView addressPhoneView;
    private TextView addressDetailView;
    /**
     * Starts empty and is replaced by the server list on each load; the exchange button checks its
     * size to decide between submitting and asking for an address.
     */
    private ArrayList<AdressInfo> addressList;
    /**
     * Starts as an empty AdressInfo until a load or selection replaces it, and is what
     * submitExchange and the success screen receive.
     */
    private AdressInfo selectedAddress;

    private final int REQUEST_ADD_ADDRESS = 1;
    private final int REQUEST_SELECT_ADDRESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_point);
        initViews();
        loadAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        shopPoints = getIntent().getParcelableExtra("shopPoints");
        ImageView pointsImgView = (ImageView) findViewById(R.id.points_goods_imageview);
        ImageLoader.getInstance().displayImage(shopPoints.imgurl, pointsImgView);
        TextView pointsNameView = (TextView) findViewById(R.id.shopPoint_name_tv);
        pointsNameView.setText(shopPoints.giftname);
        TextView num1 = (TextView) findViewById(R.id.jifen1_tv);
        TextView num2 = (TextView) findViewById(R.id.jifen2_tv);
        TextView num3 = (TextView) findViewById(R.id.jifen3_tv);
        num1.setText(shopPoints.points + "积分");
        num2.setText(shopPoints.points + "积分");
        num3.setText(shopPoints.points + "积分");
        exchangeButton = (Button) findViewById(R.id.duihuan_btn);
        exchangeButton.setOnClickListener(this);
        addressLayout = (LinearLayout) findViewById(R.id.address_LinearLayout);
        addressLayout.setOnClickListener(this);

        // Set before the first load returns, so a tap on the button before then sees size 0 and
        // opens the add-address screen.
        addressList = new ArrayList<>();
        selectedAddress = new AdressInfo();
        addressNameView = (TextView) findViewById(R.id.address_name);
        addressPhoneView = (TextView) findViewById(R.id.address_number);
        addressDetailView = (TextView) findViewById(R.id.address_detail);
    }

    private void loadAddresses() {
        SendListAdressData mSendUserAdress = new SendListAdressData();
        ShopApi.listAddresses(mSendUserAdress, new ResponseCallback() {
            @Override
            public void onResponse(Object data, ApiError error) {
                handleResponse((RecvListAdressData) data, error);
            }

            public void handleResponse(RecvListAdressData recvListAdressData, ApiError error) {
                if (null != recvListAdressData) {
                    addressList = recvListAdressData.list;
                    // No usable address sends the user straight to the add-address screen. Its
                    // RESULT_OK then triggers another load.
                    if (!applyDefaultAddress(addressList)) {
                        promptAddAddress();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true when any address is shown. The first entry with is_default == 1 wins, otherwise
     * the first entry; for example, flags [0, 1, 1] pick the second entry. An empty list clears
     * all three views and returns false.
     */
    private boolean applyDefaultAddress(ArrayList<AdressInfo> addressList) {
        boolean hasDefault = false;
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).is_default == 1) {
                selectedAddress = addressList.get(i);
                addressNameView.setText(selectedAddress.consignee);
                addressPhoneView.setText(selectedAddress.mobile);
                addressDetailView.setText(selectedAddress.area + selectedAddress.address);
                hasDefault = true;
                return hasDefault;
            }
        }
        if (addressList.size() > 0) {
            selectedAddress = addressList.get(0);
            addressNameView.setText(selectedAddress.consignee);
            addressPhoneView.setText(selectedAddress.mobile);
            addressDetailView.setText(selectedAddress.area + selectedAddress.address);
            hasDefault = true;
        } else {
            addressNameView.setText("");
            addressPhoneView.setText("");
            addressDetailView.setText("");
        }
        return hasDefault;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新添加收货地址返回
        if (requestCode == REQUEST_ADD_ADDRESS) {
            if (resultCode == RESULT_OK) {
                AppLogger.d("===========收货地址信息添加成功，开始重新请求");
                loadAddresses();
            }
        }
        if (requestCode == REQUEST_SELECT_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // The picker returns its choice under "mSelected" and it is shown without
                // reloading the list.
                selectedAddress = (AdressInfo) data.getSerializableExtra("mSelected");
                AppLogger.d("===========收货地址信息选择完成，新的地址：" + selectedAddress.address);
                addressNameView.setText(selectedAddress.consignee);
                addressPhoneView.setText(selectedAddress.mobile);
                addressDetailView.setText(selectedAddress.area + selectedAddress.address);
            } else {
                // Any result other than OK reloads the list, so the shown address matches what the
                // server now holds.
                loadAddresses();
            }
        }
    }

    protected void submitExchange() {
        DuihuanParam mParam = new DuihuanParam();
        // The gift id is stored as a string and parsed here, so it must hold only digits or
        // parseInt throws.
        mParam.gid = Integer.parseInt(shopPoints.gid);
        // Each exchange asks for exactly one unit of the gift.
        mParam.giftnum = 1;
        mParam.consignee = selectedAddress.consignee;
        mParam.address = selectedAddress.address;
        mParam.area = selectedAddress.area;
        mParam.mobile = selectedAddress.mobile;
        mParam.zipcode = selectedAddress.zipcode;
        UserApi.exchangePoints(mParam, new ResponseCallback() {
            @Override
            public void onResponse(Object data, ApiError error) {
                handleResponse((ObjectCode) data, error);
            }

            public void handleResponse(ObjectCode duihuanCode, ApiError error) {
                // The callback dismisses the progress dialog that onClick shows after calling this
                // method.
                dismissProgress();
                if (duihuanCode != null) {
                    // Only res == 1 counts as success and opens the success screen with the chosen
                    // address; other codes just show the server's message.
                    if (duihuanCode.res == 1) {
                        showShortToast(duihuanCode.msg);
                        Intent mIntent = new Intent(LsgApplication.getContext(), PointSucceedActivity.class);
                        mIntent.putExtra("mDefautAdress", selectedAddress);
                        startActivity(mIntent);
                    } else {
                        showShortToast(duihuanCode.msg);
                    }
                } else {
                    showShortToast(error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent();
        switch (arg0.getId()) {
            // 选择默认地址
            case R.id.address_LinearLayout:
                intent.setClass(LsgApplication.getContext(), SelectAddressActivity.class);
                // The current choice is passed under "mDefautAdress" so the picker knows which
                // address is selected.
                intent.putExtra("mDefautAdress", selectedAddress);
                startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
                break;
            case R.id.duihuan_btn:
                AppLogger.d("====================用户地址信息：" + addressList.size());
                // With no addresses loaded, the exchange is not sent and the user is sent to add
                // one.
                if (addressList.size() > 0) {
                    submitExchange();
                    showProgress(R.string.main_processing);
                } else {
                    promptAddAddress();
                }
                break;
            default:
                break;
        }
    }

    protected void promptAddAddress() {
        Toast toast = Toast.makeText(getApplicationContext(), "你还没有填写收货地址", Toast.LENGTH_SHORT);
        toast.show();
        Intent intent = new Intent(LsgApplication.getContext(), AddNewAdressActivity.class);
        startActivityForResult(intent, REQUEST_ADD_ADDRESS);
    }

    @Override
    protected int getTitleRes() {
        return R.string.duihuanpoint_title;
    }
}
