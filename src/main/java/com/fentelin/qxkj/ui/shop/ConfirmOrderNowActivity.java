/*
 * Shows the cart items handed over by start, lets the user change quantities, choose a delivery
 * address and a pay type, then submits the order and launches payment. onCreate reads the goods
 * list, initViews builds the list and the total, and loadAddressList picks a default address or
 * sends the user to add one. A tap on the pay button runs submitOrder, which asks the server for
 * an order id and a charge and passes the charge to a payment screen. onActivityResult then
 * reports the outcome to the server, opens PayOrderOkActivity and finishes. selectedAddress,
 * payOkData, totalPrice and orderId are shared across these steps, and the adapter edits the same
 * GoodsCartInfo objects that are later submitted.
 */
package com.fentelin.qxkj.ui.shop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.event.FlagReader;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsOrderInfo;
import com.fentelin.qxkj.server.bean.shop.PayOkShowData;
import com.fentelin.qxkj.server.bean.shop.RecvListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendPayGetOrderData;
import com.fentelin.qxkj.server.bean.shop.SendUpdateOrderData;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderNowActivity extends BaseCompatActivity implements OnClickListener {

    /**
     * Request codes that onActivityResult tells apart; each one belongs to a single screen started
     * with startActivityForResult.
     */
    private static final int REQUEST_PAYMENT = 1;
    private static final int REQUEST_SELECT_ADDRESS = 2;
    private static final int REQUEST_ADD_ADDRESS = 3;

    private ListView listView;
    private GoodsCartAdapter adapter;
    private Button payButton;
    private LinearLayout addressLayout;

    private ImageButton weixinButton;
    private ImageButton aliButton;
    private LinearLayout aliLayout;
    private LinearLayout wxLayout;

    private ArrayList<AdressInfo> addressList;
    /**
     * Address the order is sent to; every place that sets it also fills the three address views
     * and copies its fields into payOkData.
     */
    private AdressInfo selectedAddress;

    private ArrayList<GoodsCartInfo> goodsList;

    private TextView nameView;
    private TextView numberView;
    private TextView detailView;
    private TextView moneyView;

    /**
     * Pay type sent with the order: 2 when the wx layout was tapped last, 1 for the ali layout;
     * initViews starts it at 2.
     */
    private int payType;
    /**
     * Order total kept as a double but built only through the BigDecimal helpers below; initViews
     * sets it from the goods list and updateTotal moves it by one unit price per tap.
     */
    private double totalPrice;

    private GoodsOrderInfo orderInfo;
    /**
     * Data for PayOrderOkActivity: the address fields are copied in whenever the selected address
     * changes, while price and bPayOk are set when payment returns.
     */
    private PayOkShowData payOkData;

    /**
     * Order id from the charge response, which updateOrderStatus needs after the payment screen
     * answers.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        setContentView(R.layout.activity_shop_confirm_order);
        super.onCreate(bundle);
        goodsList = new ArrayList<GoodsCartInfo>();

        Bundle mBunde = getIntent().getExtras();
        // Requires the "mSelected" extra written by start; initViews walks this list right away,
        // so a launch without it fails.
        goodsList = (ArrayList<GoodsCartInfo>) mBunde.getSerializable("mSelected");

        initViews();

        // Address loading comes after initViews because its callback writes into the address views
        // and payOkData created there.
        loadAddressList();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    public static void start(Context context, ArrayList<GoodsCartInfo> mSaveGoodsList) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mSelected", mSaveGoodsList);
        intent.putExtras(bundle);
        intent.setClass(context, ConfirmOrderNowActivity.class);
        context.startActivity(intent);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.shop_confirm_order_list_view);

        // A transparent selector, so list rows show no highlight when pressed.
        listView.setSelector(new ColorDrawable(0));
        adapter = new GoodsCartAdapter(this);
        listView.setAdapter(adapter);
        // setGoods copies the references into the adapter's own list, so quantity edits made in
        // the adapter change the same GoodsCartInfo objects that submitOrder sends.
        adapter.setGoods(goodsList);

        payButton = (Button) findViewById(R.id.shopping_buy);
        payButton.setOnClickListener(this);

        addressLayout = (LinearLayout) findViewById(R.id.address_LinearLayout);
        addressLayout.setOnClickListener(this);

        addressList = new ArrayList<AdressInfo>();
        // selectedAddress starts as an empty AdressInfo, so containsSelectedAddress and the
        // address picker get a non-null object before any address is chosen.
        selectedAddress = new AdressInfo();
        payOkData = new PayOkShowData();

        nameView = (TextView) findViewById(R.id.address_name);
        numberView = (TextView) findViewById(R.id.address_number);
        detailView = (TextView) findViewById(R.id.address_detail);

        // 支付选择方式
        payType = 2;
        weixinButton = (ImageButton) findViewById(R.id.shop_select_weixin);
        aliButton = (ImageButton) findViewById(R.id.shop_select_zhifubao);

        aliLayout = (LinearLayout) findViewById(R.id.shop_pay_ali);
        wxLayout = (LinearLayout) findViewById(R.id.shop_pay_wx);

        // Each pay layout swaps the two check icons and sets payType, so the layout tapped last
        // decides what submitOrder sends.
        wxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinButton.setBackgroundResource(R.mipmap.icon_shop_cart_select);
                aliButton.setBackgroundResource(R.mipmap.icon_shop_cart_not_select);
                payType = 2;
            }
        });
        aliLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                aliButton.setBackgroundResource(R.mipmap.icon_shop_cart_select);
                weixinButton.setBackgroundResource(R.mipmap.icon_shop_cart_not_select);
                payType = 1;
            }
        });

        moneyView = (TextView) findViewById(R.id.shop_cart_money);
        totalPrice = 0;
        // The total is the sum of price times quantity; for example 12.5 × 2 gives 25.0, and
        // adding 3.1 × 1 gives 28.1, with no binary rounding residue thanks to the helpers.
        for (int i = 0; i < goodsList.size(); i++) {
            double itemPrice = multiply2(goodsList.get(i).goods_price,
                                         goodsList.get(i).goods_number);
            totalPrice = add2(totalPrice, itemPrice);
        }
        moneyView.setText("￥" + totalPrice);
        // On success onActivityResult stores totalPrice here again, so quantity changes made after
        // this point still reach PayOrderOkActivity.
        payOkData.price = totalPrice;
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_confirm_order;
    }

    // 地址更新
    private void updateAddressList() {
        // Used after the address picker returns RESULT_CANCELED: it fetches the list again and, if
        // the chosen address is no longer in it, clears the three address views. Only the views
        // are cleared; selectedAddress and payOkData keep their old values, and the empty name
        // view is what makes checkAddress send the user to add an address on the next tap.
        showProgress("正在更新地址数据，请等待");
        ShopApi.listAddresses(new SendListAdressData(), new ResponseCallback() {
            @Override
            public void onResponse(Object obj, ApiError error) {
                handleResponse((RecvListAdressData) obj, error);
            }

            public void handleResponse(RecvListAdressData response, ApiError error) {
                if (error == null && response != null) {
                    addressList.clear();

                    // The field is replaced by the response's list, so later lookups use the
                    // server's current entries.
                    addressList = response.list;

                    if (!containsSelectedAddress(addressList)) {
                        nameView.setText(null);
                        numberView.setText(null);
                        detailView.setText(null);
                    }
                } else if (error != null) {
                    // Unlike loadAddressList, a failed refresh only shows a toast and keeps the
                    // screen open.
                    String msg = error.getErrorMessage();

                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "地址返回空值", Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
            }
        });
    }

    // 地址获取
    private void loadAddressList() {
        // First address fetch when the screen opens: on success it shows the default address or,
        // if the list is empty, opens AddNewAdressActivity; an API error or an empty response
        // closes the screen.
        showProgress("正在获取地址数据，请等待");
        ShopApi.listAddresses(new SendListAdressData(), new ResponseCallback() {
            @Override
            public void onResponse(Object obj, ApiError error) {
                handleResponse((RecvListAdressData) obj, error);
            }

            public void handleResponse(RecvListAdressData response, ApiError error) {
                if (error == null && response != null) {
                    addressList.clear();

                    addressList = response.list;

                    // selectDefaultAddress returns false only for an empty list; the new address
                    // comes back through REQUEST_ADD_ADDRESS.
                    if (!selectDefaultAddress(addressList)) {
                        Toast.makeText(getApplicationContext(), "你还没有填写收货地址", Toast.LENGTH_SHORT)
                             .show();
                        Intent intent = new Intent();
                        intent.setClass(ConfirmOrderNowActivity.this, AddNewAdressActivity.class);
                        startActivityForResult(intent, REQUEST_ADD_ADDRESS);
                    }
                } else if (error != null) {
                    String msg = error.getErrorMessage();

                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "地址返回空值", Toast.LENGTH_SHORT).show();
                    finish();
                }
                // dismissProgress runs on every branch, including the ones that call finish.
                dismissProgress();
            }
        });
    }

    /**
     * An entry counts as the selected address only when consignee, mobile, address and area are
     * all equal by value. equals is called on the list entry's fields, so those must be non-null;
     * a null field in selectedAddress just fails to match. An empty list returns false.
     */
    private boolean containsSelectedAddress(ArrayList<AdressInfo> pList) {
        boolean bContain = false;
        for (int i = 0; i < pList.size(); i++) {
            if (pList.get(i).consignee.equals(selectedAddress.consignee) && pList.get(i).mobile
                    .equals(selectedAddress.mobile) && pList.get(i).address
                    .equals(selectedAddress.address) && pList.get(i).area
                    .equals(selectedAddress.area)) {
                bContain = true;
                break;
            }
        }
        return bContain;
    }

    /**
     * Picks the first entry with is_default == 1, otherwise the first entry, then shows it and
     * copies it into payOkData. Example: for [A(is_default 0), B(1), C(1)] it picks B; for [A(0),
     * C(0)] it picks A; for an empty list it changes nothing and returns false.
     */
    private boolean selectDefaultAddress(ArrayList<AdressInfo> pList) {
        boolean bContain = false;
        for (int i = 0; i < pList.size(); i++) {
            if (pList.get(i).is_default == 1) {
                selectedAddress = pList.get(i);

                nameView.setText(selectedAddress.consignee);
                numberView.setText(selectedAddress.mobile);
                detailView.setText(selectedAddress.area + selectedAddress.address);

                payOkData.consignee = selectedAddress.consignee;
                payOkData.mobile = selectedAddress.mobile;
                payOkData.area = selectedAddress.area;
                payOkData.address = selectedAddress.address;

                bContain = true;
                return bContain;
            }
        }
        // 地址不为0默认第一个
        if (pList.size() > 0) {
            selectedAddress = pList.get(0);

            nameView.setText(selectedAddress.consignee);
            numberView.setText(selectedAddress.mobile);
            detailView.setText(selectedAddress.area + selectedAddress.address);

            payOkData.consignee = selectedAddress.consignee;
            payOkData.mobile = selectedAddress.mobile;
            payOkData.area = selectedAddress.area;
            payOkData.address = selectedAddress.address;

            bContain = true;
        }
        return bContain;
    }

    /**
     * The name view's text is the marker for a selected address: it is empty until an address is
     * shown and is cleared by updateAddressList when the chosen address disappears. When it is
     * empty (whitespace counts as empty), this opens AddNewAdressActivity and returns false, so
     * callers must stop.
     */
    public boolean checkAddress() {
        if (nameView.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "你还没有填写收货地址", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(this, AddNewAdressActivity.class);
            startActivityForResult(intent, REQUEST_ADD_ADDRESS);
            return false;
        }
        return true;
    }

    /**
     * The server answers with JSON holding "orderid" and "charge"; the id is kept for the later
     * status update and the charge is handed to invokePayment.
     */
    public void submitOrder() {
        if (!checkAddress()) {
            return;
        }

        Toast.makeText(this, "正在获取后端charge数据，请稍后", Toast.LENGTH_SHORT).show();
        showProgress("正在获取后端charge数据，请等待");
        // Detached so further taps cannot submit another order while the charge request runs;
        // it is attached again when no payment is started or the payment screen returns no result.
        payButton.setOnClickListener(null);
        // Sends the current address, payType and goods list; the goods carry any quantities
        // changed in the list.
        ShopApi.submitGetOrder(
                new SendPayGetOrderData(selectedAddress, payType, goodsList),
                new ResponseCallback() {

                    @Override
                    public void onResponse(Object result, ApiError error) {
                        handleChargeResponse((JSONObject) result, error);
                    }

                    public void handleChargeResponse(JSONObject obj, ApiError error) {
                        dismissProgress();
                        // On success the button stays detached; onActivityResult attaches it again
                        // only when the payment screen returns without RESULT_OK.
                        if (error == null && obj != null) {
                            try {
                                orderId = obj.getString("orderid");
                                invokePayment(obj.getString("charge"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                payButton.setOnClickListener(ConfirmOrderNowActivity.this);
                            }
                        } else if (error != null) {
                            String msg = error.getErrorMessage();

                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            // On a server error or an empty response the screen closes instead of
                            // attaching the button again.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "charge返回空值", Toast.LENGTH_SHORT)
                                 .show();
                            finish();
                        }
                    }
                }
        );
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.address_LinearLayout:
                // When no address is shown, checkAddress has already opened the add-address
                // screen, so the picker is not opened.
                if (checkAddress()) {
                    intent.setClass(this, SelectAddressActivity.class);
                    Bundle bund = new Bundle();
                    // The picker receives the current address under "mDefautAdress";
                    // onActivityResult reads its choice back under "mSelected".
                    bund.putSerializable("mDefautAdress", selectedAddress);
                    intent.putExtras(bund);
                    startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
                }
                break;
            case R.id.shopping_buy:
                submitOrder();
                break;
        }
    }

    /**
     * Starts WXPayEntryActivity in this app's own package by an explicit component built from
     * getPackageName, with the charge string as an extra. Its answer arrives in onActivityResult
     * under REQUEST_PAYMENT, with "pay_result" in the extras.
     */
    private void invokePayment(String mCharge) {
        Toast.makeText(this, "正在调用支付接口，请等待", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", mCharge);
        startActivityForResult(intent, REQUEST_PAYMENT);
    }

    /**
     * Reports the payment outcome to the server: onActivityResult passes 1 for success, 4 for fail
     * and 5 for cancel or invalid. Only a successful, non-null response shows a toast; nothing
     * else depends on this call, and the screen may already be finishing when it answers.
     */
    public void updateOrderStatus(String orderid, int status, String result) {
        Toast.makeText(this, "正在发送订单更新", Toast.LENGTH_SHORT).show();
        ShopApi.updateOrder(
                new SendUpdateOrderData(orderid, status, result), new ResponseCallback<Object>() {
                    @Override
                    public void onResponse(Object obj, ApiError error) {
                        if (error == null && obj != null) {
                            Toast.makeText(getApplicationContext(), "支付接口更新已经返回", Toast.LENGTH_SHORT)
                                 .show();
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK carries a payment outcome; any other result code brings none, so the pay
        // button is attached again for a retry.
        if (requestCode == REQUEST_PAYMENT) {
            Toast.makeText(this, "支付接口已经返回", Toast.LENGTH_SHORT).show();
            if (resultCode == Activity.RESULT_OK) {
                // Passes the payment intent on as this screen's own result to whoever started it.
                setResult(RESULT_OK, data);

                // pay_result must be present, because equals is called on it below.
                String result = data.getExtras().getString("pay_result");
                Log.d("PayResult", result);

                // 支付状态成功
                payOkData.bPayOk = false;
                // bPayOk is reset just above, so only this branch leaves it true; it also stores
                // the current total, which includes quantity changes made in the list.
                if (result.equals("success")) {
                    updateOrderStatus(orderId, 1, "success");
                    payOkData.bPayOk = true;
                    payOkData.price = totalPrice;
                    PayOrderOkActivity.start(this, payOkData);

                    // Each of the four known outcomes posts a FlagReader on the EventBus, carrying
                    // true only for success.
                    EventBus.getDefault().post(new FlagReader(true));
                }
                // 失败
                else if (result.equals("fail")) {
                    updateOrderStatus(orderId, 4, "fail");

                    PayOrderOkActivity.start(this, payOkData);
                    Toast.makeText(getApplicationContext(), "支付失败，请进入订单再次支付或返回首页", Toast.LENGTH_SHORT)
                         .show();

                    EventBus.getDefault().post(new FlagReader(false));
                }
                // 取消
                else if (result.equals("cancel")) {
                    updateOrderStatus(orderId, 5, "cancel");

                    PayOrderOkActivity.start(this, payOkData);
                    Toast.makeText(getApplicationContext(), "您已经取消支付，请进入订单再次支付或返回首页", Toast.LENGTH_SHORT)
                         .show();

                    EventBus.getDefault().post(new FlagReader(false));
                } else if (result.equals("invalid")) {
                    updateOrderStatus(orderId, 5, "cancel");

                    PayOrderOkActivity.start(this, payOkData);
                    Toast.makeText(getApplicationContext(), "您没有安装微信或者支付宝", Toast.LENGTH_SHORT)
                         .show();

                    EventBus.getDefault().post(new FlagReader(false));
                }
                data.getExtras().getString("error_msg");
                // The screen finishes after any RESULT_OK, including a pay_result that matches
                // none of the four strings.
                finish();
            } else {
                payButton.setOnClickListener(this);
            }
        }

        // The picker's choice replaces selectedAddress and is copied to the views and to
        // payOkData.
        if (requestCode == REQUEST_SELECT_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                //这里获取返回的数据
                setResult(RESULT_OK, data);
                //这里把返回的数据回填了
                selectedAddress = (AdressInfo) data.getExtras().getSerializable("mSelected");
                nameView.setText(selectedAddress.consignee);
                numberView.setText(selectedAddress.mobile);
                detailView.setText(selectedAddress.area + selectedAddress.address);

                payOkData.consignee = selectedAddress.consignee;
                payOkData.mobile = selectedAddress.mobile;
                payOkData.area = selectedAddress.area;
                payOkData.address = selectedAddress.address;
            }
            // 0 is Activity.RESULT_CANCELED; the list is fetched again so a chosen address that no
            // longer exists gets cleared from the views.
            if (resultCode == 0) {
                updateAddressList();
            }
        }

        // A new address becomes the selection directly; on cancel nothing changes, and the still
        // empty name view makes the next pay or address tap open the add screen again.
        if (requestCode == REQUEST_ADD_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK, data);

                selectedAddress = (AdressInfo) data.getExtras().getSerializable("mSelected");
                nameView.setText(selectedAddress.consignee);
                numberView.setText(selectedAddress.mobile);
                detailView.setText(selectedAddress.area + selectedAddress.address);

                payOkData.consignee = selectedAddress.consignee;
                payOkData.mobile = selectedAddress.mobile;
                payOkData.area = selectedAddress.area;
                payOkData.address = selectedAddress.address;
            }
        }
    }

    /**
     * Shows the order's goods with minus and plus controls; quantity changes write into the shared
     * GoodsCartInfo objects and move the outer activity's totalPrice.
     */
    public class GoodsCartAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<GoodsCartInfo> goods;
        private ArrayList<GoodsCartInfo> selectedGoods;
        public boolean editable;

        public GoodsCartAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.editable = false;
            this.goods = new ArrayList<GoodsCartInfo>();
            this.selectedGoods = new ArrayList<GoodsCartInfo>();
        }

        @Override
        public int getCount() {
            return this.goods.size();
        }

        public ArrayList<GoodsCartInfo> getSelectedGoods() {
            return selectedGoods;
        }

        /**
         * Copies the references into the adapter's own list, so a later clear here leaves the
         * caller's list alone while the items themselves stay shared.
         */
        public void setGoods(ArrayList<GoodsCartInfo> goods) {
            this.goods.clear();
            this.goods.addAll(goods);
            this.notifyDataSetChanged();
        }

        public GoodsCartInfo getGoods(int position) {
            return this.goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Moves the total by one unit price, matching a quantity change of exactly one. Example: a
         * total of 28.1 and a price of 12.5 give 40.6 with bPlus true and 15.6 with bPlus false.
         */
        public void updateTotal(int index, boolean bPlus) {
            if (!bPlus) {
                totalPrice = subtract2(totalPrice, goods.get(index).goods_price);
            } else {
                totalPrice = add2(totalPrice, goods.get(index).goods_price);
            }
            moneyView.setText("￥" + totalPrice);
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return this.getGoods(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_shop_cart, parent, false);

                holder.nameView = (TextView) convertView.findViewById(R.id.shop_cart_goods_name);
                holder.pickButton = (ImageButton) convertView.findViewById(R.id.shop_cart_goods_pik);
                holder.pickLayout = (LinearLayout) convertView
                        .findViewById(R.id.LinearLayout_shop_cart_goods_pik);
                holder.priceView = (TextView) convertView.findViewById(R.id.shop_cart_price);
                holder.saleNumberView = (TextView) convertView
                        .findViewById(R.id.shop_cart_sale_number);
                holder.pictureView = (ImageView) convertView
                        .findViewById(R.id.shop_cart_goods_picture);
                holder.minButton = (ImageView) convertView.findViewById(R.id.icon_shop_min);
                holder.plusButton = (ImageView) convertView.findViewById(R.id.icon_shop_plus);
                holder.countView = (TextView) convertView.findViewById(R.id.shop_cart_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.position = position;

            // Every row shows the quantity controls and hides the pick area, resetting whatever a
            // recycled view showed before.
            holder.minButton.setVisibility(View.VISIBLE);
            holder.plusButton.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.pickLayout.setVisibility(View.GONE);

            final GoodsCartInfo info = this.getGoods(position);

            final TextView countText = holder.countView;
            final TextView saleNumberText = holder.saleNumberView;

            // Listeners are set again on each call, so on a recycled view they always refer to the
            // current position.
            holder.minButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The current quantity is read from the text view, which getView and both
                    // click handlers keep equal to goods_number.
                    int number = Integer.valueOf(countText.getText().toString());
                    // Quantity cannot drop below 1: at 1 the tap does nothing and the total is
                    // left as it is.
                    if (number > 1) {
                        number--;
                        countText.setText(String.valueOf(number));
                        saleNumberText.setText(String.valueOf(number));
                        getGoods(position).goods_number = number;

                        updateTotal(position, false);
                    }
                }
            });

            holder.plusButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int number = Integer.valueOf(countText.getText().toString());
                    number++;
                    countText.setText(String.valueOf(number));
                    saleNumberText.setText(String.valueOf(number));
                    getGoods(position).goods_number = number;

                    updateTotal(position, true);
                }
            });

            holder.nameView.setText(info.name);
            holder.priceView.setText("￥" + info.goods_price);
            countText.setText(String.valueOf(info.goods_number));
            saleNumberText.setText(String.valueOf(info.goods_number));

            ImageLoaderManager.getInstance()
                              .displayImage(goods.get(position).goods_img, holder.pictureView,
                                            ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);

            return convertView;
        }

        /**
         * Keeps the row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            public int position;
            TextView nameView;
            TextView priceView;
            TextView countView;
            TextView saleNumberView;
            ImageButton pickButton;
            LinearLayout pickLayout;
            ImageView pictureView;
            ImageView minButton;
            ImageView plusButton;
        }

    }

    /**
     * Going through Double.toString makes each BigDecimal hold the short decimal the double prints
     * as, so 1.1 × 3 gives 3.3 instead of 3.3000000000000003; the result is turned back into a
     * double.
     */
    public static double multiply2(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * Same conversion as multiply2, so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004.
     */
    public static double add2(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * Same conversion again; updateTotal uses it when a quantity drops by one.
     */
    public static double subtract2(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }
}
