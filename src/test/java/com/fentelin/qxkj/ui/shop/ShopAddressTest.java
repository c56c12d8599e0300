/*
 * Drives the address screens and the logistics screen against a test backend with a logged-in
 * user. It checks both what each screen shows and what the backend holds afterwards. Data is
 * seeded through ShopApi calls that Shop.call makes wait for their answers, screens are built with
 * Robolectric, and TestBackend.waitFor polls until asynchronous responses reach the lists or the
 * backend. A screen started for a result gets its answer only when the test hands it back with
 * receiveResult.
 */
package com.fentelin.qxkj.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;
import com.fentelin.qxkj.server.bean.shop.LogisticsQuery;
import com.fentelin.qxkj.server.bean.shop.LogisticsQueryInfo;
import com.fentelin.qxkj.server.bean.shop.RecvListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendAddAdressData;
import com.fentelin.qxkj.server.bean.shop.SendListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendPayGetOrderData;
import com.fentelin.qxkj.server.bean.shop.SendUpdateOrderData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Addresses and the logistics of an order. */
@RunWith(RobolectricTestRunner.class)
public class ShopAddressTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        // A fresh backend for each test keeps addresses and orders from one test out of the next.
        // Login must come after it, since Shop.login works against the backend it is given.
        backend = TestBackend.start();
        Shop.login(backend);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        // The stored login response is static, so clearing it keeps one test's session out of the
        // next.
        AccountManager.clearRspLogin();
    }

    private static List<AdressInfo> addresses() {
        // Each call asks the backend afresh, so waitFor conditions built on it see the changes the
        // screens send.
        RecvListAdressData data = Shop.call(cb -> ShopApi.listAddresses(new SendListAdressData(), cb));
        return data.list;
    }

    /** Opens the screen the current one started for a result. */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        // The same start is also queued among plain started screens. Popping it there too keeps a
        // later Shop.next from picking up this intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void fill(Activity editor, String name, String area, String detail) {
        ((EditText) editor.findViewById(R.id.address_name)).setText(name);
        ((EditText) editor.findViewById(R.id.address_phone)).setText("13900000001");
        ((TextView) editor.findViewById(R.id.address_area)).setText(area);
        ((EditText) editor.findViewById(R.id.address_detail_area)).setText(detail);
        // Both the add and the edit screen use this id for saving, and each checks the fields
        // before anything is sent.
        editor.findViewById(R.id.add_new_address).performClick();
    }

    private static View row(ListView list, int position) {
        // Inflates a fresh row from the adapter rather than taking the one on screen, so clicks
        // reach the listeners the adapter sets for that position.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void manageListsAddsSetsDefaultDeletesAfterAConfirmAndEdits() {
        // Seeds one address marked default (the last argument, 1) before the list screen loads.
        Shop.call(cb -> ShopApi.addAddress(new SendAddAdressData("张三", "13900000001", "北京市", "长安街1号", 1), cb));
        Activity host = Robolectric.setupActivity(Activity.class);
        ManageAdressActivity.start(host);
        ManageAdressActivity manage = Shop.next(host, ManageAdressActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.adress_list_view);
        // The list loads asynchronously; waiting for the seeded row keeps the positions used below
        // stable.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);

        manage.findViewById(R.id.btn_add_address).performClick();
        AddNewAdressActivity add = nextForResult(manage, AddNewAdressActivity.class);
        fill(add, "李四", "上海市", "南京路2号");
        TestBackend.waitFor(add::isFinishing);
        // The add screen's result is handed back by hand. The list then reloads to two rows, 张三 at
        // 0 and 李四 at 1, as the asserts below rely on.
        shadowOf(manage).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);

        // Making 李四 the default must also clear the flag on 张三, so only one address stays default.
        row(list, 1).findViewById(R.id.LinearLayout_shop_not_set_defalut_address).performClick();
        TestBackend.waitFor(() -> addresses().get(1).is_default == 1);
        assertEquals(0, addresses().get(0).is_default);

        // Deleting asks first. Only the dialog's positive button sends the delete, after which
        // both the backend and the list drop to one row.
        row(list, 0).findViewById(R.id.LinearLayout_shop_delete_address).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> addresses().size() == 1);
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);

        row(list, 0).findViewById(R.id.LinearLayout_shop_address_edit).performClick();
        // The edit screen opens prefilled from the row's address, here 李四.
        EditAddressActivity edit = nextForResult(manage, EditAddressActivity.class);
        assertEquals("李四", ((EditText) edit.findViewById(R.id.address_name)).getText().toString());
        fill(edit, "王五", "上海市", "南京路2号");
        TestBackend.waitFor(edit::isFinishing);
        assertEquals("王五", addresses().get(0).consignee);
        // Editing the name keeps the default flag the address already had.
        assertEquals(1, addresses().get(0).is_default);
    }

    @Test
    public void aBlankFieldSendsNothing() {
        // Opened on its own, not for a result, since only the form's checks are under test here.
        AddNewAdressActivity add = Robolectric.setupActivity(AddNewAdressActivity.class);
        // A detail of a single space counts as blank: a toast, no finish, and nothing stored.
        fill(add, "李四", "上海市", " ");
        assertEquals("请填写完整的收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(addresses().isEmpty());

        // The stored address reaches the edit screen under the "mAdressInfo" extra.
        Shop.call(cb -> ShopApi.addAddress(new SendAddAdressData("张三", "13900000001", "北京市", "长安街1号", 0), cb));
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
                new Intent().putExtra("mAdressInfo", addresses().get(0))).setup().get();
        // An empty name leaves the screen open and the stored consignee unchanged.
        fill(edit, "", "北京市", "长安街1号");
        assertFalse(edit.isFinishing());
        assertEquals("张三", addresses().get(0).consignee);
    }

    @Test
    public void logisticsShowsEveryEntryNewestFirst() throws Exception {
        GoodsCartInfo item = new GoodsCartInfo();
        item.goods_attr_id = "2";
        item.goods_number = 1;
        ArrayList<GoodsCartInfo> items = new ArrayList<>();
        items.add(item);
        AdressInfo address = new AdressInfo();
        address.consignee = "李四";
        // Places an order for one item with goods_attr_id 2 straight through the API; the answer
        // carries the order id.
        JSONObject charge = Shop.call(cb -> ShopApi.submitGetOrder(new SendPayGetOrderData(address, 2, items), cb));
        String orderId = charge.getString("orderid");
        // Updates the order with status 1 and "success". The newest listed order then has the
        // wl_code and wl_sn values the query uses.
        Shop.call(cb -> ShopApi.updateOrder(new SendUpdateOrderData(orderId, 1, "success"), cb));
        JSONObject order = Shop.orders().getJSONObject(0);

        LogisticsQueryInfo info = new LogisticsQueryInfo();
        info.com = order.getString("wl_code");
        info.no = order.getString("wl_sn");
        // Started from the application context, so the start is recorded on the application's
        // shadow and is taken from there.
        LogisticsQueryActivity.start(RuntimeEnvironment.getApplication(), info);
        LogisticsQueryActivity logistics = Robolectric.buildActivity(LogisticsQueryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) logistics.findViewById(R.id.shop_logistics_query_list_view);
        // Three entries, newest first: index 0 begins with 商家已发货 and index 2 is 订单已提交.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("顺丰快递", ((TextView) logistics.findViewById(R.id.logistics_name)).getText().toString());
        assertTrue(((LogisticsQuery) list.getAdapter().getItem(0)).remark.startsWith("商家已发货"));
        assertEquals("订单已提交", ((LogisticsQuery) list.getAdapter().getItem(2)).remark);
    }
}
