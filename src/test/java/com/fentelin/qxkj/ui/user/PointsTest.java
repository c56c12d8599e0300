/*
 * Runs the points and gift screens against a test backend in which the logged-in user is granted
 * 350 points before each test. The exchange test reads the balance, one history row and three
 * gifts, and picks the second gift. The confirm screen finds no address and asks for one, so an
 * address is added through ShopApi and the pending request is answered. The test then exchanges
 * and follows the success screen's two buttons. The other test builds an 800-point gift directly
 * and expects the exchange to be refused with the balance untouched. Screens started through the
 * application are found with started and built by hand from their intents.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.SendAddAdressData;
import com.fentelin.qxkj.server.bean.user.ShopPoints;
import com.fentelin.qxkj.ui.MainActivity;
import com.fentelin.qxkj.ui.shop.AddNewAdressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;
import backend.UserRoutes;

/** Points and gifts: the history, exchanging a gift, and a gift dearer than my points. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private BackendServer backend;
    /**
     * The backend user returned by Mine.login, whose balance is read through UserRoutes.pointsOf.
     */
    private Store.User user;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Mine.reset();
        user = Mine.login(backend);
        // This single grant gives both the balance of 350 and the one history row checked later.
        UserRoutes.grantPoints(backend.store, user, 350, "活动奖励");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    /** The screen of this type started last through the application. */
    private static Intent started(Class<?> type) {
        // Skips started screens of other classes. If none matches, the queue runs dry and the null
        // intent ends the loop with a NullPointerException.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void exchangeAGiftToTheAddressAddedOnTheWay() {
        MyPointsActivity points = Robolectric.setupActivity(MyPointsActivity.class);
        TextView count = points.findViewById(R.id.tv_points_count);
        // Compared with endsWith, so the label may carry text before the number.
        TestBackend.waitFor(() -> count.getText().toString().endsWith("350"));
        ListAdapter gifts = ((ListView) points.findViewById(R.id.lv_gifts)).getAdapter();
        TestBackend.waitFor(() -> gifts.getCount() == 3);
        assertEquals(1, ((ListView) points.findViewById(R.id.lv_points)).getAdapter().getCount());
        // With 350 points the third gift's button is disabled.
        assertFalse(gifts.getView(2, null, null).findViewById(R.id.duihuan_btn).isEnabled());
        gifts.getView(1, null, null).findViewById(R.id.duihuan_btn).performClick();
        Intent chosen = started(ConfirmPointActivity.class);

        // Robolectric only records the start, so the confirm screen is built from the recorded
        // intent.
        ConfirmPointActivity confirm = Robolectric.buildActivity(ConfirmPointActivity.class, chosen).setup().get();
        TestBackend.waitFor(() -> "你还没有填写收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AddNewAdressActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        Mine.call(cb -> ShopApi.addAddress(new SendAddAdressData("李四", "13900000001", "北京市", "长安街1号", 1), cb));
        // The address form is not filled in. The address is added through ShopApi instead, and the
        // pending request is answered with RESULT_OK, after which the screen shows the new
        // consignee.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TextView name = confirm.findViewById(R.id.address_name);
        TestBackend.waitFor(() -> "李四".equals(name.getText().toString()));

        confirm.findViewById(R.id.duihuan_btn).performClick();
        TestBackend.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // 350 points less the second gift leaves 50, so that gift cost 300.
        assertEquals(50, UserRoutes.pointsOf(user));
        PointSucceedActivity done = Robolectric.buildActivity(PointSucceedActivity.class, started(PointSucceedActivity.class)).setup().get();
        assertEquals("长安街1号", ((TextView) done.findViewById(R.id.address_textView)).getText().toString());
        done.findViewById(R.id.backDetail_btn).performClick();
        started(MyPointsActivity.class);
        done.findViewById(R.id.backMine_btn).performClick();
        started(MainActivity.class);
    }

    @Test
    public void aGiftDearerThanMyPointsIsNotExchanged() {
        // The gift is built locally at 800 points, more than the 350 granted, so no gift list is
        // needed.
        ShopPoints bag = new ShopPoints();
        bag.gid = "3";
        bag.giftname = "书包";
        bag.points = "800";
        // An address exists first, so the screen gets as far as the exchange button.
        Mine.call(cb -> ShopApi.addAddress(new SendAddAdressData("李四", "13900000001", "北京市", "长安街1号", 1), cb));
        ConfirmPointActivity confirm = Robolectric.buildActivity(ConfirmPointActivity.class,
                new Intent().putExtra("shopPoints", bag)).setup().get();
        TextView name = confirm.findViewById(R.id.address_name);
        TestBackend.waitFor(() -> "李四".equals(name.getText().toString()));
        confirm.findViewById(R.id.duihuan_btn).performClick();
        TestBackend.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(350, UserRoutes.pointsOf(user));
        // A refused exchange starts no screen, unlike the success path.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }
}
