/*
 * Covers the settings screens against a test backend. Feedback sent from the mine tab's suggestion
 * row is refused while empty and then lands in the store user's suggestions. The settings test
 * opens a help article and checks the version. It then toggles the only-Wi-Fi preference on and
 * off, opens the invite screen, and logs out, which clears the cached account and starts
 * LoginMainActivity.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.ui.WebViewActivity;
import com.fentelin.qxkj.ui.feed.InviteAttentionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.BackendServer;
import backend.Store;

/** Settings: feedback, help articles, about, only-Wi-Fi, invite, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Mine.reset();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    @Test
    public void feedbackFromTheTabReachesTheBackend() {
        Store.User user = Mine.login(backend);
        View tab = Mine.tab();
        tab.findViewById(R.id.ll_suggestion).performClick();
        SuggestionActivity suggestion = Mine.next((Activity) tab.getContext(), SuggestionActivity.class);
        Mine.menu(suggestion, R.id.menu_main_send);
        // Sending with an empty field adds nothing to the user's suggestions.
        assertTrue(user.suggestions.isEmpty());
        Mine.type(suggestion, R.id.et_suggestion, "希望增加夜间模式");
        Mine.menu(suggestion, R.id.menu_main_send);
        // The screen finishing marks the send as done before the list is read.
        TestBackend.waitFor(suggestion::isFinishing);
        assertEquals(Collections.singletonList("希望增加夜间模式"), user.suggestions);
    }

    @Test
    public void helpAboutWifiInviteAndLogOut() {
        Mine.login(backend);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);

        settings.findViewById(R.id.ll_helper).performClick();
        HelperListActivity help = Mine.next(settings, HelperListActivity.class);
        TestBackend.waitFor(() -> !help.getSupportFragmentManager().getFragments().isEmpty());
        // Idling the main looper lets the fragment build its view before its list is used.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment articles = help.getSupportFragmentManager().getFragments().get(0);
        ((ListView) articles.getView().findViewById(R.id.list)).performItemClick(null, 1, 0);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("my.php?mod=helpinfo&aid=2", page.getStringExtra(WebViewActivity.EXTRA_LOAD_URL));

        settings.findViewById(R.id.ll_about).performClick();
        AboutActivity about = Mine.next(settings, AboutActivity.class);
        assertEquals("当前已是最新版本", Mine.click(about, R.id.layout_check_version));

        // Each click flips the stored preference, so two clicks bring it back to off.
        settings.findViewById(R.id.cb_only_wifi).performClick();
        assertTrue(Preference.getInstance().isOnlyWifi());
        settings.findViewById(R.id.cb_only_wifi).performClick();
        assertFalse(Preference.getInstance().isOnlyWifi());
        settings.findViewById(R.id.ll_invite).performClick();
        assertEquals(InviteAttentionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.btn_logout).performClick();
        // Logging out leaves a uid of 0 in the cached account and starts the login screen through
        // the application.
        assertEquals(0, AccountManager.getUserInfo2().uid);
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
