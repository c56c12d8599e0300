/*
 * Handles either a ClassOrderInfo or a BookOrderInfo taken from the intent; each start overload
 * sets one of them, and whether classOrder is null decides every branch. For a book order it loads
 * the address list and shows one entry. Tapping the address row opens AddNewAdressActivity or
 * SelectAddressActivity, and their "mSelected" result replaces the shown address. The buy button
 * asks ShopApi for a charge, keeps the order id and starts the payment screen with the charge
 * string. Its "pay_result" becomes a status that is reported through the update call while the
 * result screen opens. payOkData gathers the price and address as they become known.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.event.FlagReader;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.BookOrderInfo;
import com.fentelin.qxkj.server.bean.shop.ClassOrderInfo;
import com.fentelin.qxkj.server.bean.shop.PayOkShowData;
import com.fentelin.qxkj.server.bean.shop.RecvListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendBookUpdateOrderData;
import com.fentelin.qxkj.server.bean.shop.SendClassUpdateOrderData;
import com.fentelin.qxkj.server.bean.shop.SendListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendPayBookOrderData;
import com.fentelin.qxkj.server.bean.shop.SendPayClassOrderData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a course order or an e-book order (the e-book is shipped, so it takes an address): the total and the pay
 * channel, then the same payment contract as ConfirmOrderActivity; the result goes to PayClassOrderOkActivity
 * (and FlagReader for the course screen) or PayBookOrderOkActivity.
 */
public class ConfirmNoDetailOrderActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Both address codes are handled the same way in onActivityResult; only REQUEST_PAYMENT
     * follows a different path.
     */
    private static final int REQUEST_PAYMENT = 1;
    private static final int REQUEST_SELECT_ADDRESS = 2;
    private static final int REQUEST_ADD_ADDRESS = 3;

    private ClassOrderInfo classOrder;
    private BookOrderInfo bookOrder;
    /**
     * Null until the list loads or the user picks an address; a book order cannot be paid while it
     * is null.
     */
    private AdressInfo address;
    private PayOkShowData payOkData = new PayOkShowData();
    /**
     * 1 after a tap on shop_pay_ali and 2 after a tap on shop_pay_wx; starts at 2.
     */
    private int payChannel = 2;
    /**
     * Set from the charge reply, then sent with the order update once the payment answers.
     */
    private String orderId;
    private TextView nameView;
    private TextView numberView;
    private TextView detailView;

    public static void start(Context context, ClassOrderInfo order) {
        context.startActivity(new Intent(context, ConfirmNoDetailOrderActivity.class).putExtra("classOrder", order));
    }

    public static void start(Context context, BookOrderInfo order) {
        context.startActivity(new Intent(context, ConfirmNoDetailOrderActivity.class).putExtra("bookOrder", order));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with these
        // views in place.
        setContentView(R.layout.activity_shop_confirm_order);
        super.onCreate(savedInstanceState);
        classOrder = (ClassOrderInfo) getIntent().getSerializableExtra("classOrder");
        bookOrder = (BookOrderInfo) getIntent().getSerializableExtra("bookOrder");
        // INVISIBLE keeps the space of the unused list section, while GONE collapses the picture
        // section.
        findViewById(R.id.LinearLayout_shop_confirm_order_list_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.LinearLayout_shop_picture).setVisibility(View.GONE);
        findViewById(R.id.shopping_buy).setOnClickListener(this);
        findViewById(R.id.address_LinearLayout).setOnClickListener(this);
        findViewById(R.id.shop_pay_wx).setOnClickListener(this);
        findViewById(R.id.shop_pay_ali).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.address_name);
        numberView = (TextView) findViewById(R.id.address_number);
        detailView = (TextView) findViewById(R.id.address_detail);
        // A book total is the unit price times the count, via ConfirmOrderActivity.multiplyMoney;
        // a course order uses its price as it is. When classOrder is null, bookOrder has to be
        // set.
        payOkData.price = classOrder != null ? classOrder.price
                : ConfirmOrderActivity.multiplyMoney(bookOrder.price, bookOrder.num);
        ((TextView) findViewById(R.id.shop_cart_money)).setText("￥" + payOkData.price);
        if (classOrder != null) {
            // A course order needs no address, so the row is hidden and no list is loaded.
            findViewById(R.id.address_LinearLayout).setVisibility(View.GONE);
        } else {
            ShopApi.listAddresses(new SendListAdressData(), new ResponseCallback<RecvListAdressData>() {
                @Override
                public void onResponse(RecvListAdressData data, ApiError error) {
                    if (error != null || data == null) {
                        showShortToast(error != null ? error.getErrorMessage() : "地址返回空值");
                        return;
                    }
                    // The first address is shown, then any with is_default 1 replaces it. For
                    // example, [A, B default, C] ends on B, and with two defaults the later one
                    // wins.
                    for (AdressInfo item : data.list) {
                        if (address == null || item.is_default == 1) {
                            showAddress(item);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_confirm_order;
    }

    /**
     * Copies the fields into payOkData too, so the book result screen shows the same address that
     * was on this screen.
     */
    private void showAddress(AdressInfo item) {
        address = item;
        nameView.setText(item.consignee);
        numberView.setText(item.mobile);
        detailView.setText(item.area + item.address);
        payOkData.consignee = item.consignee;
        payOkData.mobile = item.mobile;
        payOkData.area = item.area;
        payOkData.address = item.address;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_pay_wx:
            case R.id.shop_pay_ali:
                // Maps the tapped button to a channel and redraws both marks so that only one
                // shows as selected.
                payChannel = v.getId() == R.id.shop_pay_ali ? 1 : 2;
                ((ImageButton) findViewById(R.id.shop_select_zhifubao)).setBackgroundResource(payChannel == 1
                        ? R.mipmap.icon_shop_cart_select : R.mipmap.icon_shop_cart_not_select);
                ((ImageButton) findViewById(R.id.shop_select_weixin)).setBackgroundResource(payChannel == 2
                        ? R.mipmap.icon_shop_cart_select : R.mipmap.icon_shop_cart_not_select);
                break;
            case R.id.address_LinearLayout:
                // With no address yet the add screen opens instead of the picker; the current
                // address, null when there is none, goes along as "mDefautAdress".
                Intent intent = new Intent(this, address == null ? AddNewAdressActivity.class : SelectAddressActivity.class);
                intent.putExtra("mDefautAdress", address);
                startActivityForResult(intent, address == null ? REQUEST_ADD_ADDRESS : REQUEST_SELECT_ADDRESS);
                break;
            case R.id.shopping_buy:
                // The add screen opens instead of a charge request, and the buy listener stays in
                // place.
                if (bookOrder != null && address == null) {
                    showShortToast("你还没有填写收货地址");
                    startActivityForResult(new Intent(this, AddNewAdressActivity.class), REQUEST_ADD_ADDRESS);
                    return;
                }
                // Removing the listener blocks a second charge request while this one is in
                // flight. onActivityResult restores it only when the payment comes back
                // unfinished; a charge failure closes the screen.
                v.setOnClickListener(null);
                showProgress("正在获取后端charge数据，请等待");
                ResponseCallback<JSONObject> onCharge = new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json, ApiError error) {
                        dismissProgress();
                        if (error != null || json == null) {
                            showShortToast(error != null ? error.getErrorMessage() : "charge返回空值");
                            finish();
                            return;
                        }
                        try {
                            orderId = json.getString("orderid");
                            Intent pay = new Intent();
                            // The payment screen is addressed by class name inside this app's own
                            // package. It receives the charge string under the Ping++ CHARGE extra
                            // key.
                            pay.setComponent(new ComponentName(getPackageName(), getPackageName() + ".wxapi.WXPayEntryActivity"));
                            pay.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", json.getString("charge"));
                            startActivityForResult(pay, REQUEST_PAYMENT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showShortToast("charge数据解析失败");
                            finish();
                        }
                    }
                };
                if (classOrder != null) {
                    ShopApi.submitPayClassOrder(new SendPayClassOrderData(classOrder, payChannel), onCharge);
                } else {
                    ShopApi.submitPayBookOrder(new SendPayBookOrderData(bookOrder, payChannel), onCharge);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled address screen changes nothing. A payment without RESULT_OK shows a toast
        // and re-arms the buy button.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_PAYMENT) {
                showShortToast("支付未完成");
                findViewById(R.id.shopping_buy).setOnClickListener(this);
            }
            return;
        }
        if (requestCode != REQUEST_PAYMENT) {
            // Both address request codes return the new or chosen address under "mSelected".
            showAddress((AdressInfo) data.getSerializableExtra("mSelected"));
            return;
        }
        // success → 1; fail → 4; cancel, and invalid (no payment app) → 5 "cancel"; other answers only close
        String result = data.getStringExtra("pay_result");
        int status = result.equals("success") ? 1 : result.equals("fail") ? 4
                : result.equals("cancel") || result.equals("invalid") ? 5 : 0;
        if (status != 0) {
            // Status 5 is sent as "cancel", which covers both the cancel and the invalid answers.
            String msg = status == 1 ? "success" : status == 4 ? "fail" : "cancel";
            // The update reply is neither awaited nor checked, so the result screen opens at once.
            ResponseCallback<Object> ignored = new ResponseCallback<Object>() {
                @Override
                public void onResponse(Object returnData, ApiError error) {
                }
            };
            // Only success counts as paid; fail and cancel both open the result screen with bPayOk
            // false.
            payOkData.bPayOk = status == 1;
            if (classOrder != null) {
                ShopApi.updateClassOrder(new SendClassUpdateOrderData(orderId, status, msg), ignored);
                PayClassOrderOkActivity.start(this, payOkData.bPayOk);
                // The FlagReader event is posted only for course orders and carries whether the
                // payment succeeded.
                EventBus.getDefault().post(new FlagReader(payOkData.bPayOk));
            } else {
                ShopApi.updateBookOrder(new SendBookUpdateOrderData(orderId, status, msg), ignored);
                PayBookOrderOkActivity.start(this, payOkData);
            }
        }
        // Any payment answer that comes back with RESULT_OK closes this screen, whatever its
        // status.
        finish();
    }
}
