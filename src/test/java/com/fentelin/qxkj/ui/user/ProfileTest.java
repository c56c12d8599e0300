/*
 * Drives the profile screen against a test backend. Each test takes the store user from Mine.user,
 * edits its bindings and only then logs in. The first test switches gender both ways and uploads a
 * four-byte picture as the avatar. It is refused the password row until a phone is bound, binds a
 * phone with the code the backend stored, and checks that the phone, password and address rows
 * then start their screens. The other two tests cover account bindings. WeChat as the only binding
 * cannot be unbound. With QQ also bound, WeChat is unbound, bound again through WXEntryActivity,
 * and QQ is then unbound.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.ui.shop.ManageAdressActivity;
import com.fentelin.qxkj.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import backend.Store;

/** The profile: gender, avatar, phone, password, addresses, WeChat and QQ. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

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
    public void genderAvatarPhoneThenPasswordAndAddresses() throws Exception {
        // The store user is edited before Mine.login, so the account the app loads already has its
        // phone unbound.
        Store.User user = Mine.user(backend);
        user.phone_bind = 0;
        Mine.login(backend);
        UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);

        ((RadioButton) profile.findViewById(R.id.rb_female)).performClick();
        TestBackend.waitFor(() -> user.gender == 2);
        ((RadioButton) profile.findViewById(R.id.rb_male)).performClick();
        // Waits on the account cached in AccountManager rather than on the store, then checks that
        // the store agrees.
        TestBackend.waitFor(() -> AccountManager.getUserInfo2().gender == 1);
        assertEquals(1, user.gender);
        // A fresh profile screen reads the saved gender, so its male button starts checked.
        assertTrue(((RadioButton) Robolectric.setupActivity(UserInfoActivity.class).findViewById(R.id.rb_male)).isChecked());

        profile.findViewById(R.id.rl_avator).performClick();
        CaptureAndPickActivity capture = Mine.next(profile, CaptureAndPickActivity.class);
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        ShadowActivity.IntentForResult chooser = shadowOf(capture).getNextStartedActivityForResult();
        // The capture screen asks for a picture for a result, and answering with the file's URI
        // picks it as the avatar.
        shadowOf(capture).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Mine.finish(profile, capture);
        TestBackend.waitFor(() -> user.avatarFile != null);
        // The backend keeps the uploaded bytes, so they must match the four written to the file.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, user.avatarFile);

        // With phone_bind at 0 the password row is refused.
        assertEquals("请先绑定手机号", Mine.click(profile, R.id.ll_pwd));
        profile.findViewById(R.id.ll_phone).performClick();
        BindPhoneActivity bind = Mine.next(profile, BindPhoneActivity.class);
        Mine.type(bind, R.id.et_phone, "13900001111");
        bind.findViewById(R.id.tv_verification_code).performClick();
        TestBackend.waitFor(() -> backend.store.smsCodes.containsKey("13900001111"));
        // The code is read from the store's smsCodes entry for this number, which the request
        // above filled.
        Mine.type(bind, R.id.et_verification_code, backend.store.smsCodes.get("13900001111"));
        bind.findViewById(R.id.btn_bind).performClick();
        TestBackend.waitFor(bind::isFinishing);
        Mine.finish(profile, bind);
        // Binding makes the phone number the account's user name.
        assertEquals("13900001111", user.username);
        assertEquals(profile.getString(R.string.mine_text_phone_bind, "13900001111"),
                ((TextView) profile.findViewById(R.id.tv_phone)).getText().toString());
        profile.findViewById(R.id.ll_phone).performClick();
        // Once the phone is bound, the phone row starts its screen with phone_bound set.
        assertTrue(shadowOf(profile).getNextStartedActivity().getBooleanExtra("phone_bound", false));

        profile.findViewById(R.id.ll_pwd).performClick();
        assertEquals("13900001111", shadowOf(profile).getNextStartedActivity().getStringExtra("phone"));
        profile.findViewById(R.id.ll_address).performClick();
        assertEquals(ManageAdressActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLastBoundAccountIsKeptAndQqIsNotInstalled() {
        Store.User user = Mine.user(backend);
        user.phone_bind = 0;
        user.wxbind = 1;
        Mine.login(backend);
        UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);

        Mine.click(profile, R.id.ll_wechat);
        DialogFragment confirm = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("unbindWX");
        // With the phone unbound and WeChat bound, the confirm button is refused because WeChat is
        // the only binding.
        confirm.getView().findViewById(R.id.tv_right).performClick();
        assertEquals("唯一绑定账号无法解除绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.wxbind);

        // The QQ row, with qqbind left as the store has it, reports that QQ is not installed.
        assertEquals("未安装QQ", Mine.click(profile, R.id.ll_QQ));
    }

    @Test
    public void weChatUnbindAndBindAgainThenQqUnbinds() {
        Store.User user = Mine.user(backend);
        user.phone_bind = 0;
        user.wxbind = 1;
        // QQ is bound as well, so unbinding WeChat is allowed.
        user.qqbind = 1;
        Mine.login(backend);
        UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
        TextView wechat = profile.findViewById(R.id.tv_wechat);
        Mine.click(profile, R.id.ll_wechat);
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("unbindWX")).getView().findViewById(R.id.tv_right).performClick();
        TestBackend.waitFor(() -> profile.getString(R.string.mine_text_unbound).equals(wechat.getText().toString()));
        assertEquals(0, user.wxbind);

        // The WeChat flow is given this code before the row is clicked again to bind.
        Mine.weChatAnswers("wx-code-1");
        Mine.click(profile, R.id.ll_wechat);
        // Mine.next runs the WeChat entry screen that the bind click started.
        Mine.next(profile, WXEntryActivity.class);
        TestBackend.waitFor(() -> profile.getString(R.string.mine_text_wechat_bind).equals(wechat.getText().toString()));
        assertEquals(1, user.wxbind);

        Mine.click(profile, R.id.ll_QQ);
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("unbindQQ")).getView().findViewById(R.id.tv_right).performClick();
        // QQ can be unbound now because WeChat is bound again.
        TestBackend.waitFor(() -> user.qqbind == 0);
    }
}
