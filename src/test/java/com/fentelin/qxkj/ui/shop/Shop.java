package com.fentelin.qxkj.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.ui.user.AccountTest;
import com.fentelin.qxkj.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

import backend.BackendServer;

/** What the shop tests share: a logged-in user, backend calls, following the screens a screen starts, payment. */
public final class Shop {

    private Shop() {
    }

    static void login(BackendServer backend) {
        AccountTest.user(backend, "13900000001", "secret");
        boolean[] done = {false};
        AccountManager.login("13900000001", "secret", (rsp, error) -> done[0] = true);
        TestBackend.waitFor(() -> done[0]);
    }

    /** Makes one ShopApi call and waits for its answer. */
    static <T> T call(Consumer<ResponseCallback<T>> request) {
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        request.accept((data, error) -> {
            result[0] = data;
            done[0] = true;
        });
        TestBackend.waitFor(() -> done[0]);
        @SuppressWarnings("unchecked") T data = (T) result[0];
        return data;
    }

    /** The user's orders as the backend lists them, newest first. */
    static JSONArray orders() throws Exception {
        JSONObject data = call(cb -> GsonManager.getInstance().postMobile("mobile/order_list.php?cmdcode=51",
                JSONObject.class, cb::onResponse, "{\"status\":5}"));
        return data.getJSONArray("list");
    }

    /** Starts the screen the current one started, the way Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the payment screen the order screen started and hands its answer back. */
    public static void pay(Activity order) {
        // screens started earlier (a result screen) are also on that list: pass over them to the payment
        TestBackend.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(order).peekNextStartedActivityForResult();
            if (next != null && next.requestCode < 0) {
                shadowOf(order).getNextStartedActivityForResult();
                return false;
            }
            return next != null;
        });
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        shadowOf(order).getNextStartedActivity();
        WXPayEntryActivity payment = Robolectric.buildActivity(WXPayEntryActivity.class, started.intent).setup().get();
        shadowOf(order).receiveResult(started.intent, shadowOf(payment).getResultCode(),
                shadowOf(payment).getResultIntent());
    }

    static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
