/*
 * Exercises the mine tab under Robolectric, with a fresh test backend for each test and Mine.reset
 * run on both sides of each test. Logged out, each of ten rows must answer with the login prompt
 * and start no screen, and the login link must open LoginMainActivity. Logged in, the tab hides
 * its login link and shows the name once a FlagHolder event is posted. A rename made through the
 * profile and its edit screen must then reach the backend store, the tab label and the profile.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.event.FlagHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The mine tab: my name, log in, every row asking for a login when logged out. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // Reset runs both before and after each test, so state left by a failed test is cleared
        // again at the start of the next.
        Mine.reset();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    @Test
    public void loggedOutEveryRowAsksToLogInAndTheHeaderOpensLogin() {
        View tab = Mine.tab();
        int[] rows = {R.id.ll_avatar, R.id.iv_shopping, R.id.ll_topice, R.id.ll_child_info, R.id.ll_order, R.id.ll_integral,
                R.id.ll_collection, R.id.ll_invite_friends, R.id.ll_suggestion, R.id.ll_setting};
        for (int row : rows) {
            assertEquals("请登录", Mine.click(tab, row));
        }
        // getNextStartedActivity removes what it returns, so null shows that none of the ten
        // clicks started a screen, and the queue is left empty for the login click.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tab.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAndANameChangeShowOnTheTab() {
        View tab = Mine.tab();
        TextView name = tab.findViewById(R.id.tv_name);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_login).getVisibility());

        Mine.login(backend);
        // The tab is checked only after this event is posted on the default bus, not straight
        // after Mine.login.
        EventBus.getDefault().post(new FlagHolder(true));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_login).getVisibility());
        assertEquals("王小明", name.getText().toString());

        tab.findViewById(R.id.ll_avatar).performClick();
        UserInfoActivity profile = Mine.next((Activity) tab.getContext(), UserInfoActivity.class);
        profile.findViewById(R.id.rl_user_name).performClick();
        ModifyNameActivity modify = Mine.next(profile, ModifyNameActivity.class);
        Mine.menu(modify, R.id.menu_main_ok);
        // Submitting while the field is still empty must only show the empty-name toast.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        Mine.type(modify, R.id.et_name, "李雷");
        Mine.menu(modify, R.id.menu_main_ok);
        // The edit screen finishing marks the save as done, so the store and both labels are read
        // only after it.
        TestBackend.waitFor(modify::isFinishing);
        assertEquals("李雷", backend.store.usersByName.get("13700000001").realname);
        assertEquals("李雷", name.getText().toString());
        // Mine.finish returns from the edit screen to the profile, which must then show the new
        // name too.
        Mine.finish(profile, modify);
        assertEquals("李雷", ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
