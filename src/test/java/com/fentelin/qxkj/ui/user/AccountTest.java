/*
 * Drives the login screens end to end under Robolectric against a backend started fresh for each
 * test: phone login with its field checks, registration with an SMS code followed by a password
 * reset, and WeChat sign-in. Each test builds the first screen and clicks its views. The next
 * helper then builds whatever screen a click started, and returnResult passes a finished screen's
 * result back, in the order Android would. Backend calls answer asynchronously, so each step that
 * reaches the server is followed by TestBackend.waitFor on a visible effect such as a toast, a
 * finishing screen or a stored record. tearDown stops the backend and clears Mine's app-wide state
 * so nothing leaks into the next test.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** Log in, register and reset the password from the login screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set in setUp; tests seed and read its store directly to check what the app sent.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        // Runs after the backend stops and clears preferences, the session, the event bus and any
        // WeChat answer, so the next test starts logged out.
        Mine.reset();
    }

    /** A registered user in the backend. */
    public static Store.User user(BackendServer backend, String mobile, String password) {
        Store.User user = new Store.User();
        // The uid comes from the store's counter, so each seeded user gets a new id, which tests
        // later compare with the uid AccountManager holds after login.
        user.uid = backend.store.nextId();
        user.username = mobile;
        user.password = password;
        // The store is keyed by mobile, which doubles as the username; seeding the same mobile
        // twice replaces the earlier user.
        backend.store.usersByName.put(mobile, user);
        return user;
    }

    /** Starts the screen the current one started, the way Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the oldest recorded start, so each click should be
        // followed by exactly one next call; with nothing started it returns null and the next
        // line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent keeps its extras, and setup runs the activity through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and returns the toast it showed. */
    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without a reset this returns the latest toast so far, so a click that shows none hands
        // back an earlier toast's text.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneLoginChecksItsFieldsThenLogsIn() {
        // Seeded straight into the store so the login can succeed without going through
        // registration.
        Store.User user = user(backend, "13800000002", "secret2");
        LoginMainActivity hub = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // WeChat and QQ are not installed here (their SDKs' stand-ins say so).
        assertEquals("未安装微信", click(hub, R.id.tv_login_wechat));
        assertEquals("未安装QQ", click(hub, R.id.tv_login_qq));
        hub.findViewById(R.id.tv_login_phone).performClick();
        LoginActivity login = next(hub, LoginActivity.class);

        // The field checks are asserted right after each click with no wait, so they run before
        // any server request, one error at a time: empty phone, then empty password, then a
        // five-character password rejected as invalid.
        assertEquals(login.getString(R.string.login_error_empty_phone), click(login, R.id.layout_login));
        type(login, R.id.et_phone, user.username);
        assertEquals(login.getString(R.string.login_error_empty_password), click(login, R.id.layout_login));
        type(login, R.id.et_password, "12345");
        assertEquals(login.getString(R.string.login_error_invalid_password), click(login, R.id.layout_login));
        type(login, R.id.et_password, "wrong1");
        // A well-formed but wrong password does reach the backend, and its error toast arrives
        // asynchronously, hence the wait instead of click.
        login.findViewById(R.id.layout_login).performClick();
        TestBackend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_password, user.password);
        login.findViewById(R.id.layout_login).performClick();
        // A successful login shows up as LoginActivity finishing itself.
        TestBackend.waitFor(login::isFinishing);
        // The hub started the login screen for result and only finishes once it receives that
        // result, which is why hub.isFinishing is checked after this call.
        returnResult(login, hub);
        assertEquals(user.uid, AccountManager.getUserInfo2().uid);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void registerWithTheSmsCodeThenResetThePassword() {
        LoginMainActivity hub = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        hub.findViewById(R.id.tv_login_phone).performClick();
        LoginActivity login = next(hub, LoginActivity.class);
        ((Toolbar) login.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_login_register, 0);
        RegisterActivity register = next(login, RegisterActivity.class);

        // With every field empty, next reports the missing phone first.
        assertEquals(register.getString(R.string.login_error_empty_phone), click(register, R.id.tv_login_next));
        type(register, R.id.et_phone, "1380000000");
        // Ten digits are refused as an invalid phone when asking for a code; the eleven-digit
        // number below is accepted.
        assertEquals(register.getString(R.string.login_error_invalid_phone), click(register, R.id.tv_verification_code));
        type(register, R.id.et_phone, "13800000003");
        register.findViewById(R.id.tv_verification_code).performClick();
        // The backend records the code it would text under the phone number, which lets the test
        // read it back and type it.
        TestBackend.waitFor(() -> backend.store.smsCodes.containsKey("13800000003"));
        // Pressing next before the code is typed only prompts for the SMS code.
        assertEquals(register.getString(R.string.login_prompt_sms_code), click(register, R.id.tv_login_next));
        type(register, R.id.et_verification_code, backend.store.smsCodes.get("13800000003"));
        type(register, R.id.et_password, "secret3");
        type(register, R.id.et_confirm_password, "secret4");
        // Mismatched passwords are caught on the screen before the register call is made.
        assertEquals(register.getString(R.string.login_error_different_password), click(register, R.id.tv_login_next));
        type(register, R.id.et_confirm_password, "secret3");
        register.findViewById(R.id.tv_login_next).performClick();
        TestBackend.waitFor(register::isFinishing);
        // The store holds the confirmed password, not the mismatched one typed first.
        assertEquals("secret3", backend.store.usersByName.get("13800000003").password);

        // Back on the login screens, the new account logs in with the stored credentials.
        returnResult(register, login);
        returnResult(login, hub);
        TestBackend.waitFor(hub::isFinishing);
        assertEquals(backend.store.usersByName.get("13800000003").uid, AccountManager.getUserInfo2().uid);

        // Built on its own, without an intent; its forget-password link starts the reset screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tv_forget_password).performClick();
        ModifyPasswordActivity reset = next(again, ModifyPasswordActivity.class);
        type(reset, R.id.et_phone, "13800000003");
        reset.findViewById(R.id.tv_verification_code).performClick();
        TestBackend.waitFor(() -> backend.store.smsCodes.containsKey("13800000003"));
        type(reset, R.id.et_verification_code, backend.store.smsCodes.get("13800000003"));
        type(reset, R.id.et_password, "secret5");
        type(reset, R.id.et_confirm_password, "secret5");
        reset.findViewById(R.id.tv_login_next).performClick();
        TestBackend.waitFor(reset::isFinishing);
        // Success is toasted, and the stored password changes from secret3 to secret5.
        assertEquals(reset.getString(R.string.login_modify_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals("secret5", backend.store.usersByName.get("13800000003").password);
    }

    @Test
    public void weChatSignInWithACodeMakesANewUserAndARefusalToasts() {
        // setUp does not reset app state, so this test clears it itself before configuring the
        // WeChat answer.
        Mine.reset();
        SendAuth.Resp refused = new SendAuth.Resp();
        // A refusal carries an error code and message but no code, and the app toasts errStr as it
        // stands.
        refused.errCode = -4;
        refused.errStr = "用户拒绝授权";
        // With an answer set, the WeChat button starts WXEntryActivity instead of toasting that
        // WeChat is missing, as the first test saw with no answer.
        WXAPIFactory.setSignInAnswer(refused);
        LoginMainActivity hub = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        hub.findViewById(R.id.tv_login_wechat).performClick();
        // Building WXEntryActivity delivers the configured answer, so the refusal toast has been
        // shown by the time setup returns.
        next(hub, WXEntryActivity.class);
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());

        Mine.weChatAnswers("wx-code-2");
        hub.findViewById(R.id.tv_login_wechat).performClick();
        next(hub, WXEntryActivity.class);
        // The code is exchanged on the backend asynchronously, and only its answer makes the hub
        // start the bind-phone screen.
        TestBackend.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        BindPhoneActivity bind = next(hub, BindPhoneActivity.class);
        // Skipping the phone binding still completes the sign-in and finishes the bind screen.
        Mine.menu(bind, R.id.menu_skip);
        TestBackend.waitFor(bind::isFinishing);
        returnResult(bind, hub);
        assertTrue(hub.isFinishing());
        // The backend keys the new WeChat account by a name built from the code, and its realname
        // embeds the code as well.
        Store.User user = backend.store.usersByName.get("1:o_wx-code-2");
        assertEquals("微信用户wx-code-2", user.realname);
        assertEquals(user.uid, AccountManager.getUserInfo2().uid);
    }

    /** Hands a finished screen's result to the screen that started it for result. */
    private static void returnResult(Activity from, Activity to) {
        // Consumes the oldest pending start-for-result of the target, so results must be handed
        // back in the order the screens were started.
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
