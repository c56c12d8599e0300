package com.fentelin.qxkj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.RadioButton;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.ui.user.AccountTest;
import com.fentelin.qxkj.ui.user.LoginMainActivity;
import com.fentelin.qxkj.util.CacheManager;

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

/** The start: welcome, splash guide, login check, main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // The app's singletons outlive a test's application: start each test as a fresh install.
        Preference.getInstance().getPreference().edit().clear().commit();
        CacheManager.getInstance().setHomeAdvertisement(null);
        // The stored login is cleared before restoreSession, so no earlier test's user comes back.
        AccountManager.clearRspLogin();
        AccountManager.restoreSession();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        // Cleared again afterwards so the next test class does not start logged in.
        AccountManager.clearRspLogin();
    }

    /** Builds the launcher and returns the screen it went on to. */
    static Intent launch() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        TestBackend.waitFor(() -> welcome.isFinishing());
        // Read from the application shadow, since the welcome activity is not returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A user who logged in on an earlier launch (the backend holds the user, the app the session). */
    private Store.User loggedIn() {
        // Creates the user in the backend's store with this phone and password.
        Store.User user = AccountTest.user(backend, "13800000001", "secret1");
        AccountManager.login(user.username, user.password, (rsp, error) -> { });
        // Login answers arrive on the main looper, so the wait idles until the signed-in uid
        // matches.
        TestBackend.waitFor(() -> AccountManager.getUserInfo2().uid == user.uid);
        // With the guide marked done, launches go straight to the login check instead of the
        // splash dialog.
        Preference.getInstance().setGuideDone("splash");
        return user;
    }

    @Test
    public void firstLaunchShowsTheGuideThenMainAsGuest() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // A first launch with cleared preferences shows the guide dialog. Its splash_in button
        // opens main and closes the welcome screen.
        DialogFragment guide = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("SplashDialog");
        guide.getDialog().findViewById(R.id.splash_in).performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // uid 0 means no one is logged in, i.e. a guest.
        assertEquals(0, AccountManager.getUserInfo2().uid);
    }

    @Test
    public void mainSwitchesTabsExitsOnSecondBackAndShowsTheCachedAdLater() {
        Robolectric.setupActivity(WelcomeActivity.class);
        // The welcome screen fetches the advertisement into the cache; this waits until it has
        // arrived.
        TestBackend.waitFor(() -> !CacheManager.getInstance().getHomeAdvertisement().isEmpty());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.main_fragment_feed).isVisible());
        ((RadioButton) main.findViewById(R.id.main_bottom_mine)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.main_fragment_mine).isVisible());
        assertFalse(fm.findFragmentById(R.id.main_fragment_feed).isVisible());
        // The first main screen shows no ad dialog. A later one shows the cached ad (see below).
        assertTrue(fm.findFragmentByTag("HomeAdvertisementDialog") == null);

        // The first back press only toasts the exit hint; the second one finishes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(later.getSupportFragmentManager().findFragmentByTag("HomeAdvertisementDialog"));
    }

    @Test
    public void laterLaunchLogsInAgainAndAFailedLoginStillOpensMain() {
        loggedIn();
        // Sessions before the relaunch; logging in again adds exactly one.
        int sessions = backend.store.sessions.size();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(sessions + 1, backend.store.sessions.size());

        // With the backend gone, the login fails, yet main still opens and a toast is shown.
        TestBackend.stop();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fatalLoginErrorLogsOutAndBringsBackTheLoginScreen() {
        // Changes the password the backend holds, so the app's stored one is wrong. The relaunch
        // gets "密码错误" ("wrong password"), logs out to uid 0 and opens the login screen.
        loggedIn().password = "changed";
        Intent next = launch();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountManager.getUserInfo2().uid);
    }
}
