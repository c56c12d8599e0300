/*
 * Checks the order screens against a test backend, with a user logged in through Mine.login before
 * each test. Orders are placed by calling ShopApi directly, one left unpaid and one paid through
 * updateOrder. The all-orders list is then used to pay the unpaid order, query logistics and
 * confirm receipt of the shipped one. The list opened with type 4 is used to review the received
 * goods. A second test opens the type 2 list with no orders placed and expects its empty view,
 * then stops the backend and expects the type 5 list to show its load-failure view.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.RecvShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendAddShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendPayGetOrderData;
import com.fentelin.qxkj.server.bean.shop.SendShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendUpdateOrderData;
import com.fentelin.qxkj.ui.shop.ConfirmOrderActivity;
import com.fentelin.qxkj.ui.shop.LogisticsQueryActivity;
import com.fentelin.qxkj.ui.user.myOrders.AllOrdersActivity;
import com.fentelin.qxkj.ui.user.myOrders.PingjiaActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

/** My orders: pay, logistics, receipt, review; empty and failed lists. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Mine.reset();
        Mine.login(backend);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    /** A goods order of one 木质拼图 placed through the shop; a paid one is shipped at once. */
    private static void order(boolean paid) throws Exception {
        // Mine.call hands the callback to the API and gives back what it receives, so each shop
        // step has its result before the next one starts.
        Mine.call(cb -> ShopApi.addToShopCart(new SendAddShopCartData(1, 1), cb));
        // The cart is read back so that its item list can be submitted as the order's goods.
        RecvShopCartData cart = Mine.call(cb -> ShopApi.fetchShopCart(new SendShopCartData(), cb));
        AdressInfo address = new AdressInfo();
        address.consignee = "李四";
        JSONObject charge = Mine.call(cb -> ShopApi.submitGetOrder(new SendPayGetOrderData(address, 2, cart.list), cb));
        String id = charge.getString("orderid");
        if (paid) {
            // Only the paid order gets this update; the unpaid one keeps the row whose pay button
            // is clicked later.
            Mine.call(cb -> ShopApi.updateOrder(new SendUpdateOrderData(id, 1, ""), cb));
        }
    }

    /**
     * Waits until the list holds exactly count orders, then returns the adapter inside the header
     * wrapper, so position 0 is the first order and not a pull-to-refresh view. Example: an
     * adapter count of 4 with one header and one footer view means 2 orders.
     */
    private static ListAdapter rows(AllOrdersActivity orders, int count) {
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestBackend.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void payTrackReceiveAndReviewOrders() throws Exception {
        order(false);
        order(true);
        MyOrderActivity menu = Robolectric.setupActivity(MyOrderActivity.class);
        menu.findViewById(R.id.layout_allOrders).performClick();
        AllOrdersActivity all = Mine.next(menu, AllOrdersActivity.class);
        ListAdapter rows = rows(all, 2);
        // The paid order was placed second but comes first, because the list shows the later order
        // at position 0.
        View shipped = rows.getView(0, null, null);
        View unpaid = rows.getView(1, null, null);

        unpaid.findViewById(R.id.jiesuan_btn).performClick();
        ConfirmOrderActivity pay = Mine.next(all, ConfirmOrderActivity.class);
        assertEquals("￥25.0", ((TextView) pay.findViewById(R.id.shop_cart_money)).getText().toString());
        // the order screen keeps in a static that it pays an order: later tests check out from the cart
        ConfirmOrderActivity.startWithCart(all, new ArrayList<>());
        // Drops the screen started by startWithCart, so the next read of the queue is the
        // logistics click.
        shadowOf(all).getNextStartedActivity();
        shipped.findViewById(R.id.wuliu_btn).performClick();
        Intent logistics = shadowOf(all).getNextStartedActivity();
        assertEquals(LogisticsQueryActivity.class.getName(), logistics.getComponent().getClassName());
        shipped.findViewById(R.id.shouhuo_btn).performClick();
        // Confirming receipt takes the shipped order off this list, so the count falls from 2 to
        // 1.
        TestBackend.waitFor(() -> rows.getCount() == 1);
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());

        AllOrdersActivity reviewing = Robolectric.buildActivity(AllOrdersActivity.class,
                new Intent().putExtra("type", 4)).setup().get();
        // Each order row nests a list of its goods, and the review button sits on the first good's
        // row.
        ListView goods = rows(reviewing, 1).getView(0, null, null).findViewById(R.id.no_scroll_list);
        goods.getAdapter().getView(0, null, null).findViewById(R.id.pingjia_btn).performClick();
        PingjiaActivity review = Mine.next(reviewing, PingjiaActivity.class);
        ((EditText) review.findViewById(R.id.et_content)).setText("孩子很喜欢");
        review.findViewById(R.id.btn_submit).performClick();
        TestBackend.waitFor(review::isFinishing);
        // Row views are built afresh on each check, because views fetched before the review do not
        // change.
        TestBackend.waitFor(() -> ((ListView) rows(reviewing, 1).getView(0, null, null).findViewById(R.id.no_scroll_list))
                .getAdapter().getView(0, null, null).findViewById(R.id.pingjia_btn).getVisibility() == View.GONE);
    }

    @Test
    public void emptyAndFailedListsShowTheirStates() {
        // No order was placed in this test, so the type 2 list has nothing to show.
        AllOrdersActivity sending = Robolectric.buildActivity(AllOrdersActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        View empty = sending.findViewById(R.id.content_empty_view);
        TestBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // With the backend stopped the next load fails, and that must show the failure view rather
        // than the empty one.
        TestBackend.stop();
        AllOrdersActivity failed = Robolectric.buildActivity(AllOrdersActivity.class,
                new Intent().putExtra("type", 5)).setup().get();
        View noNetwork = failed.findViewById(R.id.load_fail_view);
        TestBackend.waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
    }
}
