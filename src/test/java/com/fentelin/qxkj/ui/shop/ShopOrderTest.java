/*
 * Covers the cart, the confirm-order screens, payment and the result screens, with each order then
 * checked against what the backend lists. Each test logs in on a fresh backend, seeds the cart and
 * addresses through ShopApi calls that Shop.call makes wait, and drives the screens with
 * Robolectric. Payment runs through Shop.pay, which builds the payment screen and hands its result
 * back to the order screen. WXPayEntryActivity.setPaid chooses between the paid and unpaid
 * outcome. It is static state, so teardown resets it. The result screen is then taken with
 * Shop.next and its texts are checked.
 */
package com.fentelin.qxkj.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.BookOrderInfo;
import com.fentelin.qxkj.server.bean.shop.ClassOrderInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;
import com.fentelin.qxkj.server.bean.shop.RecvShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendAddAdressData;
import com.fentelin.qxkj.server.bean.shop.SendAddShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendShopCartData;
import com.fentelin.qxkj.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.BackendServer;

/** The cart, checking out and paying goods, course and e-book orders; the order rules. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Shop.login(backend);
    }

    @After
    public void tearDown() {
        // The paid flag is static and would otherwise carry into the next test.
        WXPayEntryActivity.setPaid(false);
        TestBackend.stop();
        AccountManager.clearRspLogin();
    }

    private static void addToCart(int goodsId, int number) {
        // Adds number of goodsId to the cart and waits for the backend's answer.
        Shop.call(cb -> ShopApi.addToShopCart(new SendAddShopCartData(goodsId, number), cb));
    }

    private static void addAddress(String name, int isDefault) {
        Shop.call(cb -> ShopApi.addAddress(new SendAddAdressData(name, "13900000001", "北京市", "长安街1号", isDefault), cb));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cart checked out: 2 × 木质拼图 (25.00) and 1 × 识字卡片 (12.50). */
    private static ConfirmOrderActivity checkout() {
        // At 25.00 and 12.50 each, 2 × 25.00 + 1 × 12.50 gives the 62.5 the confirm screen shows.
        addToCart(1, 2);
        addToCart(4, 1);
        RecvShopCartData cart = Shop.call(cb -> ShopApi.fetchShopCart(new SendShopCartData(), cb));
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("mSelected", cart.list)).setup().get();
        // The address fields fill once the default address has loaded. Callers add an address
        // first, or this wait cannot end.
        TestBackend.waitFor(() -> !text(confirm, R.id.address_name).isEmpty());
        return confirm;
    }

    @Test
    public void cartListsDeletesAndChecksOutTheSelectedGoods() {
        addToCart(1, 1);
        addToCart(4, 2);
        ShoppingCartActivity cart = Robolectric.setupActivity(ShoppingCartActivity.class);
        ListView rows = (ListView) cart.findViewById(R.id.shop_cart_list_view);
        TestBackend.waitFor(() -> rows.getAdapter().getCount() == 2);

        // Rows follow the backend cart: 木质拼图 × 1 at 0 and 识字卡片 × 2 at 1. Selecting row 1 totals 2
        // × 12.50 = 25.0.
        rows.performItemClick(null, 1, 1);
        assertEquals("合计：￥25.0", text(cart, R.id.shop_cart_total));
        // Delete removes only the selected row, on the backend as well as in the list.
        cart.findViewById(R.id.btn_cart_delete).performClick();
        TestBackend.waitFor(() -> rows.getAdapter().getCount() == 1);
        RecvShopCartData held = Shop.call(cb -> ShopApi.fetchShopCart(new SendShopCartData(), cb));
        assertEquals("木质拼图", held.list.get(0).name);

        // Selects the remaining 木质拼图, 1 × 25.00, so checkout carries ￥25.0.
        rows.performItemClick(null, 0, 0);
        cart.findViewById(R.id.btn_cart_checkout).performClick();
        ConfirmOrderActivity confirm = Shop.next(cart, ConfirmOrderActivity.class);
        assertEquals("￥25.0", text(confirm, R.id.shop_cart_money));
    }

    @Test
    public void checkoutShowsTheDefaultAddressCreatesTheOrderAndAnUnpaidPaymentShowsOrderNotDone() throws Exception {
        addAddress("张三", 0);
        addAddress("李四", 1);
        ConfirmOrderActivity confirm = checkout();
        // Of the two addresses, the one marked default, 李四, is shown, not the first added.
        assertEquals("李四", text(confirm, R.id.address_name));
        assertEquals("￥62.5", text(confirm, R.id.shop_cart_money));

        confirm.findViewById(R.id.shopping_buy).performClick();
        // No paid flag is set, so the result screen reports the order as not done and hides the
        // price row.
        Shop.pay(confirm);
        PayOrderOkActivity result = Shop.next(confirm, PayOrderOkActivity.class);
        assertEquals("订单未完成", text(result, R.id.pay_result_text));
        assertEquals(View.GONE, result.findViewById(R.id.LinearLayout_pay_ok_price).getVisibility());
        JSONObject order = Shop.orders().getJSONObject(0);
        // The backend keeps the total with two decimals, 62.50.
        assertEquals("62.50", order.getString("total_fee"));
        // The status changes asynchronously and reaches "1" for this unpaid order; the checked-out
        // goods also leave the cart.
        TestBackend.waitFor(() -> Shop.orders().getJSONObject(0).getString("order_zhuangtai").equals("1"));
        RecvShopCartData cart = Shop.call(cb -> ShopApi.fetchShopCart(new SendShopCartData(), cb));
        assertTrue(cart.list.isEmpty());
    }

    @Test
    public void aPaidOrderShowsItsDetailsAndIsShipped() throws Exception {
        addAddress("李四", 1);
        WXPayEntryActivity.setPaid(true);
        ConfirmOrderActivity confirm = checkout();
        confirm.findViewById(R.id.shopping_buy).performClick();
        Shop.pay(confirm);
        PayOrderOkActivity result = Shop.next(confirm, PayOrderOkActivity.class);
        assertEquals("李四", text(result, R.id.pay_ok_name));
        assertEquals("￥62.5", text(result, R.id.pay_ok_price));
        // With the paid flag set, the order's status reaches "3".
        TestBackend.waitFor(() -> Shop.orders().getJSONObject(0).getString("order_zhuangtai").equals("3"));
    }

    @Test
    public void orderTotalsComeFromQuantitiesAndTheGoodsPrices() throws Exception {
        GoodsCartInfo item = new GoodsCartInfo();
        item.goods_attr_id = "4";
        item.goods_price = 12.5;
        item.goods_number = 1;
        ArrayList<GoodsCartInfo> items = new ArrayList<>();
        items.add(item);
        // The confirm-now screen totals from the item's own goods_price of 12.5.
        ConfirmOrderNowActivity now = Robolectric.buildActivity(ConfirmOrderNowActivity.class,
                new Intent().putExtra("mSelected", items)).setup().get();
        ListView rows = (ListView) now.findViewById(R.id.shop_confirm_order_list_view);
        View row = rows.getAdapter().getView(0, null, rows);
        // Minus at quantity 1 leaves it at 1, so the total stays 12.5.
        row.findViewById(R.id.icon_shop_min).performClick();
        assertEquals("￥12.5", text(now, R.id.shop_cart_money));
        row.findViewById(R.id.icon_shop_plus).performClick();
        row.findViewById(R.id.icon_shop_plus).performClick();
        // Two plus steps make the quantity 3: 3 × 12.5 = 37.5.
        assertEquals("￥37.5", text(now, R.id.shop_cart_money));
    }

    @Test
    public void courseAndEBookOrdersPayWithoutGoodsDetail() {
        ConfirmNoDetailOrderActivity course = Robolectric.buildActivity(ConfirmNoDetailOrderActivity.class,
                new Intent().putExtra("classOrder", new ClassOrderInfo(2, 30.0, "经典儿歌精讲", null))).setup().get();
        assertEquals("￥30.0", text(course, R.id.shop_cart_money));
        course.findViewById(R.id.shopping_buy).performClick();
        Shop.pay(course);
        // Unpaid, the course result screen reports 支付未成功.
        assertEquals("支付未成功", text(Shop.next(course, PayClassOrderOkActivity.class), R.id.pay_result_text));

        addAddress("李四", 1);
        WXPayEntryActivity.setPaid(true);
        BookOrderInfo book = new BookOrderInfo();
        book.package_label = "zx";
        book.price = 99;
        book.num = 2;
        ConfirmNoDetailOrderActivity order = Robolectric.buildActivity(ConfirmNoDetailOrderActivity.class,
                new Intent().putExtra("bookOrder", book)).setup().get();
        // The e-book order needs the default address to load. The result screen later shows it as
        // area followed by detail.
        TestBackend.waitFor(() -> text(order, R.id.address_name).equals("李四"));
        order.findViewById(R.id.shopping_buy).performClick();
        Shop.pay(order);
        PayBookOrderOkActivity result = Shop.next(order, PayBookOrderOkActivity.class);
        // Price times count: 99 × 2 = 198.0.
        assertEquals("￥198.0", text(result, R.id.pay_ok_price));
        assertEquals("北京市长安街1号", text(result, R.id.pay_ok_detail));
    }

    @Test
    public void buyWorksAgainAfterThePaymentScreenIsCancelled() {
        addAddress("李四", 1);
        addToCart(4, 1);
        RecvShopCartData cart = Shop.call(cb -> ShopApi.fetchShopCart(new SendShopCartData(), cb));
        ConfirmOrderNowActivity now = Robolectric.buildActivity(ConfirmOrderNowActivity.class,
                new Intent().putExtra("mSelected", cart.list)).setup().get();
        TestBackend.waitFor(() -> !text(now, R.id.address_name).isEmpty());
        ConfirmNoDetailOrderActivity course = Robolectric.buildActivity(ConfirmNoDetailOrderActivity.class,
                new Intent().putExtra("classOrder", new ClassOrderInfo(2, 30.0, "经典儿歌精讲", null))).setup().get();
        // Both the confirm-now screen and the course screen must open payment again after a
        // cancel.
        for (Activity order : new Activity[]{now, course}) {
            // buy, back out of the payment screen, buy again: the payment screen opens again
            order.findViewById(R.id.shopping_buy).performClick();
            TestBackend.waitFor(() -> shadowOf(order).peekNextStartedActivityForResult() != null);
            // Hands back RESULT_CANCELED with no data, which is what a screen finished by Back
            // returns.
            shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            order.findViewById(R.id.shopping_buy).performClick();
            // Pops rather than peeks, taking the screen's second payment start off the queue
            // before the next screen is tried.
            TestBackend.waitFor(() -> shadowOf(order).getNextStartedActivityForResult() != null);
        }
    }
}
