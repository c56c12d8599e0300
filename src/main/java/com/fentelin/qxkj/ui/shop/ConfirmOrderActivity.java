/*
 * Confirms a shop purchase: it shows the chosen goods and their total, picks a shipping address
 * from the server's list, asks the server for a payment charge, and passes that charge to a
 * payment entry screen. It can be opened from a cart (startWithCart), where the total is summed
 * from the goods and a new order is submitted. It can also be opened for an existing order
 * (startWithOrder), which uses the order's total, hides the address and goods sections, and pays
 * by order id. Control runs from onCreate to initViews and loadAddresses; a buy click passes the
 * address check, the charge request and invokePayment, and onActivityResult then reports the
 * status and opens the result screen. Every path that changes the address keeps selectedAddress,
 * the three address views and payResultData in step, and the charge response sets orderId for the
 * later status update.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.event.FlagReader;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsOrderInfo;
import com.fentelin.qxkj.server.bean.shop.PayOkShowData;
import com.fentelin.qxkj.server.bean.shop.RecvListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendPayByOrderData;
import com.fentelin.qxkj.server.bean.shop.SendPayGetOrderData;
import com.fentelin.qxkj.server.bean.shop.SendUpdateOrderData;
import com.fentelin.qxkj.ui.shop.adapter.ShopCartAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the address row and the buy button itself; the two pay-channel rows get
 * their own anonymous listeners in initViews.
 */
public class ConfirmOrderActivity extends BaseCompatActivity implements View.OnClickListener {

    private ListView goodsListView;
    private ArrayList<GoodsCartInfo> selectedGoods;
    private ShopCartAdapter goodsAdapter;

    private LinearLayout addressLayout;

    private LinearLayout goodsListContainer;
    private LinearLayout pictureLayout;
    private Button buyButton;

    /**
     * Latest address list from the server; refreshAddresses replaces it, and
     * containsSelectedAddress searches it.
     */
    private ArrayList<AdressInfo> addressList;
    /**
     * Address sent with a new order and shown in the three address views; it is replaced by the
     * default pick, by the select-address result or by the new-address result.
     */
    private AdressInfo selectedAddress;
    /**
     * Static, so it is shared by every instance; onCreate overwrites it from the launching
     * intent's extras before initViews reads it.
     */
    private static boolean fromOrder;
    private GoodsOrderInfo orderInfo;

    private TextView consigneeNameView;
    private TextView mobileView;
    private TextView addressDetailView;


    /**
     * Request codes keep apart the three screens whose results come back through onActivityResult.
     */
    private static final int payRequestCode = 1;
    private static final int addressRequestCode = 2;
    private static final int newAddressRequestCode = 3;
    /**
     * Channel value sent with the charge request: the weixin row sets 2, the alipay row sets 1,
     * and initViews starts it at 2.
     */
    private int payChannel;

    private ImageButton weixinSelectButton;
    private ImageButton alipaySelectButton;
    private LinearLayout alipayLayout;
    private LinearLayout weixinLayout;
    private TextView totalPriceView;
    private double totalPrice;
    /**
     * Data for the pay-result screen: the price from initViews, the address fields copied wherever
     * the address changes, and bPayOk set once payment returns.
     */
    private PayOkShowData payResultData;
    /**
     * Set from the "orderid" field of the charge response and sent back with the payment status in
     * updateOrderPayStatus.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_confirm_order);
        super.onCreate(savedInstanceState);
        // Both start helpers put a bundle in the intent, so the extras are present when the screen
        // is opened through them; the presence of the order key alone picks the mode.
        fromOrder = getIntent().getExtras().containsKey("mSelectedOrder");
        if(fromOrder) {
            orderInfo = new GoodsOrderInfo();
            orderInfo = (GoodsOrderInfo)getIntent().getExtras().getSerializable("mSelectedOrder");
            selectedGoods = new ArrayList<GoodsCartInfo>();
            selectedGoods = (ArrayList<GoodsCartInfo>)getIntent().getExtras().getSerializable("mSelected");
        }
        else
        {
            selectedGoods = new ArrayList<GoodsCartInfo>();
            selectedGoods = (ArrayList<GoodsCartInfo>) getIntent().getExtras().getSerializable("mSelected");
        }

        // Views must exist before loadAddresses, because its callback writes the chosen address
        // into them.
        initViews();
        loadAddresses();
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_confirm_order;
    }


    /**
     * Opens the screen in cart mode with only the selected goods; the total is then summed from
     * price times count.
     */
    public static void startWithCart(Context context, ArrayList<GoodsCartInfo> items) {
        fromOrder = false;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mSelected", items);
        intent.putExtras(bundle);
        intent.setClass(context,ConfirmOrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in order mode. NEW_TASK lets context be a non-activity context, which
     * Android requires when startActivity is called from outside an activity.
     */
    public static void startWithOrder(Context context, ArrayList<GoodsCartInfo> items,GoodsOrderInfo orderInfo) {
        fromOrder = true;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mSelected", items);
        bundle.putSerializable("mSelectedOrder", orderInfo);
        intent.putExtras(bundle);
        intent.setClass(context,ConfirmOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Multiplies through decimal strings so that binary rounding does not show up in prices; for
     * example, 1.1 times 3 gives 3.3 here, while plain double arithmetic gives 3.3000000000000003.
     */
    public static double multiplyMoney(double p1,double p2)   {
        BigDecimal b1=new BigDecimal(Double.toString(p1));
        BigDecimal b2=new BigDecimal(Double.toString(p2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Adds through decimal strings for the same reason; 0.1 plus 0.2 gives 0.3 here, not
     * 0.30000000000000004.
     */
    public static double addMoney(double p1,double p2)   {
        BigDecimal b1=new BigDecimal(Double.toString(p1));
        BigDecimal b2=new BigDecimal(Double.toString(p2));
        return b1.add(b2).doubleValue();
    }

    private void initViews() {

        goodsListView = (ListView)findViewById(R.id.shop_confirm_order_list_view);
        // A color drawable of 0 is fully transparent, so tapping a goods row shows no selection
        // highlight.
        goodsListView.setSelector(new ColorDrawable(0));
        goodsAdapter = new ShopCartAdapter(this);
        goodsListView.setAdapter(goodsAdapter);

        goodsAdapter.setGoods(selectedGoods);

        buyButton = (Button) findViewById(R.id.shopping_buy);
        buyButton.setOnClickListener(this);

        addressLayout = (LinearLayout)findViewById(R.id.address_LinearLayout);
        addressLayout.setOnClickListener(this);

        goodsListContainer = (LinearLayout)findViewById(R.id.LinearLayout_shop_confirm_order_list_view);
        pictureLayout = (LinearLayout)findViewById(R.id.LinearLayout_shop_picture);
        addressList = new ArrayList<AdressInfo>();
        selectedAddress = new AdressInfo();
        payResultData = new PayOkShowData();

        consigneeNameView = (TextView)findViewById(R.id.address_name);
        mobileView = (TextView)findViewById(R.id.address_number);
        addressDetailView = (TextView)findViewById(R.id.address_detail);

        // Default channel, matching what a tap on the weixin row sets.
        payChannel = 2;
        weixinSelectButton = (ImageButton) findViewById(R.id.shop_select_weixin);
        alipaySelectButton = (ImageButton)findViewById(R.id.shop_select_zhifubao);
        alipayLayout = (LinearLayout)findViewById(R.id.shop_pay_ali);
        weixinLayout = (LinearLayout)findViewById(R.id.shop_pay_wx);

        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinSelectButton.setBackgroundResource(R.mipmap.icon_shop_cart_select);
                alipaySelectButton.setBackgroundResource(R.mipmap.icon_shop_cart_not_select);
                payChannel = 2;
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alipaySelectButton.setBackgroundResource(R.mipmap.icon_shop_cart_select);
                weixinSelectButton.setBackgroundResource(R.mipmap.icon_shop_cart_not_select);
                payChannel = 1;
            }
        });

        totalPriceView = (TextView)findViewById(R.id.shop_cart_money);
        totalPrice = 0;
        // In order mode, the server's order total is used as it stands; in cart mode, each line
        // adds price times count, so prices 1.1×3 and 2.5×2 give 3.3 then 8.3.
        if (fromOrder) {
            totalPrice = orderInfo.total_price;
        }else {
            for (int i = 0; i < selectedGoods.size(); i++) {
                double goodPrice = selectedGoods.get(i).goods_price;
                int goodCount = selectedGoods.get(i).goods_number;
                double goodsValue = multiplyMoney(goodPrice, goodCount);
                totalPrice = addMoney(totalPrice, goodsValue);
            }
        }

        // String.valueOf prints a double such as 8.0 as "8.0", so whole sums show as "￥8.0".
        totalPriceView.setText("￥" + String.valueOf(totalPrice));
        payResultData.price = totalPrice;

        // An existing order already has its address and goods, so those sections are hidden and
        // only the pay choice and the total remain.
        if(fromOrder) {
            addressLayout.setVisibility(View.GONE);
            goodsListContainer.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * First address load. If it fails, the screen closes, since a new order cannot be sent without
     * an address; an empty list sends the user to add one.
     */
    private void loadAddresses() {
        showProgress("正在获取地址数据，请等待");
        ShopApi.listAddresses(new SendListAdressData(), new ResponseCallback<RecvListAdressData>() {
            @Override
            public void onResponse(RecvListAdressData data, ApiError error) {
                onAddressList(data, error);
            }

            public void onAddressList(RecvListAdressData data,ApiError error) {
                if (error != null || data == null) {
                    if (error != null)
                        Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), "地址返回空值", Toast.LENGTH_SHORT).show();
                    // Closes the screen whenever the list cannot be read, whether the error is set
                    // or the data is null.
                    finish();

                } else {
                    addressList = data.list;
                    // Fills the views and payResultData as a side effect; it returns false only
                    // when the list is empty.
                    boolean setDefault = selectDefaultAddress(addressList);

                    if (!setDefault) {
                        Toast.makeText(getApplicationContext(), "你还没有填写收货地址", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(ConfirmOrderActivity.this, AddNewAdressActivity.class);
                        startActivityForResult(intent, newAddressRequestCode);
                    }
                }
                // Runs on both branches, so the progress dialog is closed even when the screen is
                // finishing.
                dismissProgress();
            }
        });
    }

    /**
     * Reload used after the new-address screen is cancelled; unlike loadAddresses, a failure only
     * shows a toast and the screen stays open.
     */
    private void refreshAddresses() {
        showProgress("正在更新地址数据，请等待");

        ShopApi.listAddresses(new SendListAdressData(), new ResponseCallback<RecvListAdressData>() {
            @Override
            public void onResponse(RecvListAdressData data, ApiError error) {
                onAddressList(data, error);
            }

            public void onAddressList(RecvListAdressData data,ApiError error) {
                if (error != null || data == null) {
                    if (error != null)
                        Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), "地址返回空值", Toast.LENGTH_SHORT).show();

                } else {
                    // Empties the old list object before the field points at the new response
                    // list.
                    if(!addressList.isEmpty())
                        addressList.clear();
                    addressList = data.list;
                    boolean isContainSelect = containsSelectedAddress(addressList);

                    // When the shown address is gone from the server list, the views are blanked;
                    // the next buy click then finds an empty consignee in getProgressDialog and
                    // opens the new-address screen.
                    if (!isContainSelect) {
                        consigneeNameView.setText(null);
                        mobileView.setText(null);
                        addressDetailView.setText(null);
                    }
                }
                dismissProgress();
            }
        });
    }

    /**
     * Matches on consignee, mobile, address and area together, not on any id; an entry equal in
     * all four counts as present, and an empty list gives false.
     */
    private boolean containsSelectedAddress(ArrayList<AdressInfo> addressList) {

        boolean isContainAddress = false;
        for (int i = 0;i < addressList.size(); i++) {
            String consignee = addressList.get(i).consignee;
            String area = addressList.get(i).area;
            String address = addressList.get(i).address;
            String mobile = addressList.get(i).mobile;

            if (consignee.equals(selectedAddress.consignee) && mobile.equals(selectedAddress.mobile)
                    && address.equals(selectedAddress.address)
                    && area.equals(selectedAddress.area)) {
                isContainAddress = true;
                break;
            }
        }
        return isContainAddress;
    }

    /**
     * Takes the first entry with is_default equal to 1 and falls back to the first entry; for
     * example, flags [0,1,1] pick the second entry, [0,0] pick the first, and an empty list picks
     * nothing and returns false.
     */
    private boolean selectDefaultAddress(ArrayList<AdressInfo> addressList) {
        boolean findDefault = false;
        for (int i = 0;i < addressList.size(); i++) {
            int defaultValue = addressList.get(i).is_default;
            if (defaultValue == 1) {
                selectedAddress = addressList.get(i);

                String consignee = selectedAddress.consignee;
                String area = selectedAddress.area;
                String address = selectedAddress.address;
                String mobile = selectedAddress.mobile;

                consigneeNameView.setText(consignee);
                mobileView.setText(mobile);
                // Area and detail are joined with no separator for display, while payResultData
                // keeps them apart.
                addressDetailView.setText(area + address);

                payResultData.consignee = consignee;
                payResultData.mobile = mobile;
                payResultData.area = area;
                payResultData.address = address;
                findDefault = true;
                break;
            }
        }

        if (!findDefault) {
            if (addressList.size() > 0) {
                selectedAddress = addressList.get(0);

                String consignee = selectedAddress.consignee;
                String area = selectedAddress.area;
                String address = selectedAddress.address;
                String mobile = selectedAddress.mobile;

                consigneeNameView.setText(consignee);
                mobileView.setText(mobile);
                addressDetailView.setText(area + address);

                payResultData.consignee = consignee;
                payResultData.mobile = mobile;
                payResultData.area = area;
                payResultData.address = address;
                findDefault = true;
            }
        }

        return findDefault;
    }

    //请求支付前检测支付地址是否添加,没创建支付地址则跳入新建地址界面
    public boolean getProgressDialog()
    {
        // Reads the shown consignee text, not selectedAddress, so text that is blank after
        // trimming counts as no address even when a selection object exists.
        boolean isCreated = false;
        String consignee = consigneeNameView.getText().toString().trim();
        if (consignee.length() == 0) {
            Toast.makeText(getApplicationContext(), "你还没有填写收货地址", Toast.LENGTH_SHORT).show();
            isCreated = false;
            Intent intent = new Intent();
            intent.setClass(ConfirmOrderActivity.this, AddNewAdressActivity.class);
            startActivityForResult(intent, newAddressRequestCode);
        }
        else {
            isCreated = true;
        }

        return isCreated;
    }

    //请求支付
    public void requestPaymentCharge() {

        // Sends nothing unless an address is shown; otherwise the new-address screen has already
        // been opened.
        if(getProgressDialog()) {
            Toast.makeText(this, "正在获取后端charge数据，请稍后", Toast.LENGTH_SHORT).show();
            showProgress("正在获取后端charge数据，请等待");
            // Removing the listener blocks a second submit while the request runs; it is restored
            // on a bad response or when payment returns without RESULT_OK.
            buyButton.setOnClickListener(null);
            // Submits a new order from the selected address, the chosen channel and the cart
            // goods; the reply carries the new order id and the charge string.
            ShopApi.submitGetOrder(new SendPayGetOrderData(selectedAddress, payChannel, selectedGoods), new ResponseCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject json, ApiError error) {
                    onChargeResponse(json, error);
                }

                public void onChargeResponse(JSONObject json, ApiError error) {
                    dismissProgress();
                    if (error != null || json == null) {
                        if (error != null) {
                            String errorMsg = error.getErrorMessage();
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "charge返回失败", Toast.LENGTH_SHORT).show();
                        }
                        // On a server error or empty reply the screen closes rather than
                        // re-enabling the button.
                        finish();
                    } else {
                        try {
                            orderId = json.getString("orderid");
                            String charge = json.getString("charge");
                            invokePayment(charge);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Toast.makeText(getApplicationContext(), "charge返回失败", Toast.LENGTH_SHORT).show();
                            // A reply that lacks "orderid" or "charge" leaves the screen open and
                            // lets the user tap buy again.
                            buyButton.setOnClickListener(ConfirmOrderActivity.this);
                        }
                    }
                }
            });
        }
    }
    /**
     * Order-mode payment: it sends the existing order's id, serial and total with the chosen
     * channel instead of goods and an address.
     */
    public void requestPaymentChargeForOrder() {

        if(getProgressDialog()) {
            Toast.makeText(this, "正在获取后端charge数据，请稍后", Toast.LENGTH_SHORT).show();
            showProgress("正在获取后端charge数据，请等待");
            buyButton.setOnClickListener(null);
            ShopApi.submitPayByOrder(new SendPayByOrderData(orderInfo.order_id,orderInfo.order_sn,orderInfo.total_price,payChannel), new ResponseCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject json,  ApiError error) {
                    onChargeResponse(json, error);
                }

                public void onChargeResponse(JSONObject json, ApiError error) {
                    dismissProgress();
                    // A null reply toasts and closes the screen; a reply that parses goes on to
                    // payment just as in cart mode.
                    if (json == null) {
                        Toast.makeText(getApplicationContext(), "charge返回失败", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        try {
                            orderId = json.getString("orderid");
                            String charge = json.getString("charge");
                            invokePayment(charge);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Toast.makeText(getApplicationContext(), "charge返回失败", Toast.LENGTH_SHORT).show();
                            buyButton.setOnClickListener(ConfirmOrderActivity.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch(view.getId()){
            case R.id.address_LinearLayout:
                intent.setClass(ConfirmOrderActivity.this, SelectAddressActivity.class);
                Bundle data = new Bundle();
                // Passes the current selection so the select screen can mark it; the choice comes
                // back under addressRequestCode.
                data.putSerializable("mDefautAdress", selectedAddress);
                intent.putExtras(data);
                startActivityForResult(intent, addressRequestCode);
                break;
            case R.id.shopping_buy:
                // Checks the launching intent again, not the shared static flag, so the request
                // type follows this screen's own extras.
                if (getIntent().getExtras().containsKey("mSelectedOrder")) {
                    requestPaymentChargeForOrder();
                } else {
                    requestPaymentCharge();
                }
                break;
        }
    }

    /**
     * Starts the wxapi.WXPayEntryActivity class inside this app's own package by explicit
     * component, with the charge under the extra key shown; its pay_result comes back under
     * payRequestCode.
     */
    private void invokePayment(String charge) {
        Toast.makeText(this, "正在调用支付接口，请等待", Toast.LENGTH_SHORT).show();
        String packageName = this.getPackageName();
        Intent intent = new Intent();
        String className = packageName + ".wxapi.WXPayEntryActivity";
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",charge);
        startActivityForResult(intent,payRequestCode);
    }

    /**
     * Reports the payment outcome to the server without waiting for it; a toast shows only on a
     * non-null reply with no error, and a failure is not reported.
     */
    public void updateOrderPayStatus(final String orderId,final int orderPayStatus, final String msg)
    {
        Toast.makeText(this, "正在发送订单更新", Toast.LENGTH_SHORT).show();
        ShopApi.updateOrder(new SendUpdateOrderData(orderId, orderPayStatus, msg), new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object data, ApiError error) {
                if (error == null && data != null) {
                    Toast.makeText(getApplicationContext(), "支付接口更新已经返回", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * The three request-code checks are independent, so each result goes only to the block
     * matching its code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == payRequestCode) {
            Toast.makeText(this, "支付接口已经返回", Toast.LENGTH_SHORT).show();
            if (resultCode == RESULT_OK) {
                /* 处理返回值
                        * "success" - payment succeed
                        * "fail"    - payment failed
                        * "cancel"  - user canceld
                        * "invalid" - payment plugin not installed
                        */
                setResult(RESULT_OK,data);
                // Maps the result to a status: "success" sends 1, "fail" sends 4, and both
                // "cancel" and "invalid" send 5 with the text "cancel". Every matched case opens
                // the result screen, and only success posts FlagReader(true).
                String result = data.getExtras().getString("pay_result");
                Log.d("zhangsan",result);
                // Cleared first so that every outcome except success reaches the result screen
                // marked as not paid.
                payResultData.bPayOk = false;
                if (result.equals("success")) {
                    updateOrderPayStatus(orderId,1,"success");
                    payResultData.bPayOk = true;
                    PayOrderOkActivity.start(this, payResultData);
                    EventBus.getDefault().post(new FlagReader(true));
                } else if (result.equals("fail")) {
                    updateOrderPayStatus(orderId,4,"fail");
                    PayOrderOkActivity.start(this, payResultData);

                    Toast.makeText(getApplicationContext(), "支付失败，请进入订单再次支付或返回首页", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new FlagReader(false));
                } else if (result.equals("cancel")) {
                    updateOrderPayStatus(orderId,5,"cancel");
                    PayOrderOkActivity.start(this, payResultData);
                    Toast.makeText(getApplicationContext(), "您已经取消支付，请进入订单再次支付或返回首页", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new FlagReader(false));
                } else if (result.equals("invalid")) {
                    updateOrderPayStatus(orderId,5,"cancel");
                    PayOrderOkActivity.start(this, payResultData);
                    Toast.makeText(getApplicationContext(), "您没有安装微信或者支付宝", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new FlagReader(false));

                }
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                // The screen closes after any OK pay result, including a result string that
                // matches none of the branches.
                finish();
            } else {
                // Payment returned without RESULT_OK, so the buy button, disabled when the charge
                // was requested, is enabled again for a retry.
                buyButton.setOnClickListener(this);
            }
        }
        if (requestCode == addressRequestCode )
        {
            // A cancelled selection leaves the current address as it was.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK,data);
                 // The picked address replaces the selection, and the views and payResultData are
                 // refreshed so the next charge request and the result screen use it.
                 selectedAddress = (AdressInfo)data.getExtras().getSerializable("mSelected");
                String consignee = selectedAddress.consignee;
                String area = selectedAddress.area;
                String address = selectedAddress.address;
                String mobile = selectedAddress.mobile;
                consigneeNameView.setText(consignee);
                mobileView.setText(mobile);
                addressDetailView.setText(area + address);
                payResultData.consignee = consignee;
                payResultData.mobile = mobile;
                payResultData.area = area;
                payResultData.address = address;

            }
        }

        if(requestCode == newAddressRequestCode )
        {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK,data);
                // A newly added address becomes the selection right away, which fills the
                // consignee text that getProgressDialog checks.
                selectedAddress = (AdressInfo)data.getExtras().getSerializable("mSelected");
                String consignee = selectedAddress.consignee;
                String area = selectedAddress.area;
                String address = selectedAddress.address;
                String mobile = selectedAddress.mobile;
                consigneeNameView.setText(consignee);
                mobileView.setText(mobile);
                addressDetailView.setText(area + address);

                payResultData.consignee = consignee;
                payResultData.mobile = mobile;
                payResultData.area = area;
                payResultData.address = address;
            }
            // Cancelling the add may still leave addresses changed on the server, so the list is
            // reloaded and a vanished selection is blanked.
            if (resultCode == RESULT_CANCELED) {
                refreshAddresses();
            }
        }
    }
}
