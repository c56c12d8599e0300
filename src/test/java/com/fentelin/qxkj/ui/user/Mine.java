package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.ui.MainActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import backend.BackendServer;
import backend.Store;

/** What the mine-tab tests share: a logged-in user, the tab, the screens a screen starts. */
final class Mine {

    private Mine() {
    }

    /** Starts each test as a fresh install with nobody logged in, and no screen of an earlier test on the event bus. */
    static void reset() {
        Preference.getInstance().getPreference().edit().clear().commit();
        AccountManager.clearRspLogin();
        AccountManager.restoreSession();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WXAPIFactory.setSignInAnswer(null);
    }

    /** WeChat is installed and answers a sign-in with this code. */
    static void weChatAnswers(String code) {
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = code;
        WXAPIFactory.setSignInAnswer(answer);
    }

    /** The test's user in the backend (made on first use, with a bound phone). */
    static Store.User user(BackendServer backend) {
        Store.User user = backend.store.usersByName.get("13700000001");
        if (user == null) {
            user = AccountTest.user(backend, "13700000001", "secret");
            user.phone_bind = 1;
            user.realname = "王小明";
        }
        return user;
    }

    /** The test's user, logged in through the app. */
    static Store.User login(BackendServer backend) {
        Store.User user = user(backend);
        AccountManager.login(user.username, user.password, (rsp, error) -> { });
        TestBackend.waitFor(() -> AccountManager.getUserInfo2().uid == user.uid);
        return user;
    }

    /** The mine tab of the main screen. */
    static View tab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.main_bottom_mine)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_mine).getView();
    }

    /** Makes one API call and waits for its answer. */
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

    /** Starts the screen the current one started, the way Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of a started screen back to the screen that started it. */
    static void finish(Activity from, Activity started) {
        ShadowActivity.IntentForResult request;
        do {
            // started screens are recorded app-wide: skip those other screens started
            request = shadowOf(from).getNextStartedActivityForResult();
        } while (!started.getClass().getName().equals(request.intent.getComponent().getClassName()));
        shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Clicks and returns the toast it showed. */
    static String click(View root, int id) {
        ShadowToast.reset();
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String click(Activity activity, int id) {
        return click(activity.getWindow().getDecorView(), id);
    }

    /** Picks 广东省 深圳市 南山区 in the region dialog the activity shows. */
    static void pickRegion(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("RegionSelectFragment");
        ListView list = dialog.getView().findViewById(R.id.list);
        for (String name : new String[]{"广东省", "深圳市", "南山区"}) {
            int[] at = {-1};
            TestBackend.waitFor(() -> {
                for (int i = 0; i < list.getCount(); i++) {
                    if (name.equals(list.getItemAtPosition(i))) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            });
            list.performItemClick(null, at[0], 0);
        }
    }

    static void menu(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
