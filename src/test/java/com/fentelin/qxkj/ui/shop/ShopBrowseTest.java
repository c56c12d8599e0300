/*
 * Checks the shop tab in the main screen, goods search and the goods detail screen, each test on a
 * fresh test backend. Unlike the other shop tests, it does not log in for every test; only the
 * detail test, which adds to the cart, logs in. Lists fill asynchronously, so the tests poll with
 * TestBackend.waitFor. Lists that may carry headers or footers are read through Shop.adapter, so
 * counts and positions are of the real rows.
 */
package com.fentelin.qxkj.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.server.bean.shop.RecvShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendShopCartData;
import com.fentelin.qxkj.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

/** The shop tab, searching goods, goods detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        // Only the backend is started here; the one test that needs a user logs in itself.
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        // Clears the static login response, since the detail test leaves one behind.
        AccountManager.clearRspLogin();
    }

    private static String goodsName(ListAdapter adapter, int position) {
        // Rows hold GoodsInfo items. Callers pass the unwrapped adapter, so the position counts
        // goods, not headers.
        return ((GoodsInfo) adapter.getItem(position)).name;
    }

    @Test
    public void shopTabShowsTheHomeGroupsAndOpensAnAreaAndSearch() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.main_bottom_shop)).performClick();
        // Runs the work posted to the main looper, so the shop fragment is attached and visible
        // before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShopFragment shop = (ShopFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_shop);
        assertTrue(shop.isVisible());
        ExpandableListView list = (ExpandableListView) shop.getView().findViewById(R.id.shop_goods_list);
        GridView categories = (GridView) shop.getView().findViewById(R.id.gv_shop_classify);
        // The grouped goods list and the category grid load separately from the backend; the wait
        // covers both reaching three entries.
        TestBackend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3
                && categories.getAdapter().getCount() == 3);
        assertEquals("木质拼图", ((GoodsInfo) list.getExpandableListAdapter().getChild(0, 0)).name);

        // A group header click opens DiscountAreaActivity, which lists two goods with 识字卡片 second.
        list.performItemClick(null, 1, 0); // the first group's header, below the list header
        DiscountAreaActivity discount = Shop.next(main, DiscountAreaActivity.class);
        // The inner list of the pull-to-refresh view is read through Shop.adapter, which unwraps a
        // header-wrapped adapter.
        ListView rows = ((PullToRefreshListView) discount.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestBackend.waitFor(() -> Shop.adapter(rows).getCount() == 2);
        assertEquals("识字卡片", goodsName(Shop.adapter(rows), 1));

        shop.getView().findViewById(R.id.tv_shop_search).performClick();
        Shop.next(main, SearchGoodsActivity.class);
    }

    @Test
    public void theAdOpensTheBestSellerOfAShopWithFewGoods() {
        // Cuts the backend's catalogue down to its first two goods before the shop tab loads it.
        backend.shop.goods.subList(2, backend.shop.goods.size()).clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.main_bottom_shop)).performClick();
        View ad = main.findViewById(R.id.iv_shop_ad);
        // A click before the tab's data arrives may start nothing, so the click repeats inside the
        // poll. Peeking leaves the recorded start for the next line to take.
        TestBackend.waitFor(() -> {
            ad.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        // With two goods left, the ad opens the detail of 益智积木, passed under the "goods" extra.
        assertEquals("益智积木", ((GoodsInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("goods")).name);
    }

    @Test
    public void searchShowsResultsToastsEmptyAndMissesAndOffersTheWordsSearchedMost() {
        SearchGoodsActivity search = Robolectric.setupActivity(SearchGoodsActivity.class);
        EditText word = (EditText) search.findViewById(R.id.et_search);
        // An empty word is turned away with a toast.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        word.setText("积木");
        search.findViewById(R.id.tv_search).performClick();
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.shop_search_result_list)).getRefreshableView();
        // "积木" matches exactly one item, 益智积木.
        TestBackend.waitFor(() -> Shop.adapter(results).getCount() == 1);
        assertEquals("益智积木", goodsName(Shop.adapter(results), 0));

        word.setText("飞机");
        search.findViewById(R.id.tv_search).performClick();
        // A word with no match is reported by toast. The poll waits because that answer arrives
        // asynchronously.
        TestBackend.waitFor(() -> "没有符合条件的结果".equals(ShadowToast.getTextOfLatestToast()));

        word.setText("积木");
        search.findViewById(R.id.tv_search).performClick();
        // Searching "积木" again makes it the word searched most. A new screen then shows it first
        // of the two hot words.
        SearchGoodsActivity again = Robolectric.setupActivity(SearchGoodsActivity.class);
        GridView hot = (GridView) again.findViewById(R.id.shop_gv_hot);
        TestBackend.waitFor(() -> hot.getAdapter().getCount() == 2);
        assertEquals("积木", hot.getAdapter().getItem(0));
        ListView history = (ListView) again.findViewById(R.id.shop_search_list);
        // Three searches of two words leave two history entries.
        assertEquals(2, Shop.adapter(history).getCount());
    }

    @Test
    public void goodsDetailShowsThePageAddsToCartAndBuysNow() {
        // Adding to the cart needs a user, so this test logs in on its own.
        Shop.login(backend);
        GoodsInfo goods = new GoodsInfo();
        goods.goods_id = 4;
        goods.shop_price = "12.50";
        // Only goods_id and shop_price are set. The price is shown as given, and the detail
        // fragment is waited for before reading views.
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goods", goods)).setup().get();
        TestBackend.waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.fl_goods_detail) != null);
        assertEquals("￥12.50", ((TextView) detail.findViewById(R.id.tv_goods_price)).getText().toString());

        detail.findViewById(R.id.btn_add_cart).performClick();
        TestBackend.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        RecvShopCartData cart = Shop.call(cb -> ShopApi.fetchShopCart(new SendShopCartData(), cb));
        // Goods 4 comes back from the cart as 识字卡片.
        assertEquals("识字卡片", cart.list.get(0).name);

        detail.findViewById(R.id.btn_buy_now).performClick();
        // Buy now skips the cart: the confirm screen gets a one-item list under "mSelected", goods
        // 4 with quantity 1.
        ConfirmOrderNowActivity confirm = Shop.next(detail, ConfirmOrderNowActivity.class);
        @SuppressWarnings("unchecked") ArrayList<GoodsCartInfo> items =
                (ArrayList<GoodsCartInfo>) confirm.getIntent().getSerializableExtra("mSelected");
        assertEquals("4", items.get(0).goods_attr_id);
        assertEquals(1, items.get(0).goods_number);
    }

    @Test
    public void tappingTheHistoryFooterKeepsTheSearchScreen() {
        SearchGoodsActivity search = Robolectric.setupActivity(SearchGoodsActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("积木");
        search.findViewById(R.id.tv_search).performClick();
        ListView history = (ListView) Robolectric.setupActivity(SearchGoodsActivity.class).findViewById(R.id.shop_search_list);
        // After one search, position 1 is the footer. There is no assert after the tap; the test
        // passes when handling it raises nothing.
        history.performItemClick(null, 1, 0); // the footer, below the one entry
    }
}
