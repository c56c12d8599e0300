/*
 * Covers following circles across several accounts against a local backend that is started before
 * each test and stopped after it; each test logs accounts in itself. The first test takes the
 * invite code of one account's circle and checks that the SMS invite carries it. It then has a
 * second account follow that circle by the code, and follow and unfollow an age circle from the
 * follow hub. The second test has one account ask to follow another's circle and the keeper
 * approve it from the record list. The third follows a classmate's baby circle, finds it by
 * search, and gets the already-requested toast when it finds the circle again by phone number.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.AttentionRecordData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        // Login is left to each test, because each one switches between accounts.
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void inviteCodeFollowsABabyCircleAndTheHubFollowsAgeCircles() {
        FeedTests.login(backend, "13800000010");
        // Circle of the first account, whose invite code is read below.
        long circle = FeedTests.circle(0);
        InviteAttentionActivity invite = Robolectric.buildActivity(InviteAttentionActivity.class,
                new Intent().putExtra("circleId", circle)).setup().get();
        TextView codeView = invite.findViewById(R.id.tv_invite_code);
        // The invite code loads asynchronously; the test waits until the view shows six
        // characters.
        TestBackend.waitFor(() -> codeView.getText().length() == 6);
        String code = codeView.getText().toString();
        // SEND_SMS is granted first, and the started SMS intent's sms_body must contain the code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        invite.findViewById(R.id.invite_by_phone).performClick();
        assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body").contains(code));

        // The second account uses the code, so the follow is made by someone other than the
        // circle's keeper.
        FeedTests.login(backend, "13800000011");
        AttentionCircleActivity hub = Robolectric.buildActivity(AttentionCircleActivity.class).setup().get();
        hub.findViewById(R.id.layout_input_code).performClick();
        AttentionByOtherActivity byCode = Robolectric.buildActivity(AttentionByOtherActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // Verifying with an empty code field must only show the prompt toast.
        byCode.findViewById(R.id.layout_verify).performClick();
        assertEquals(byCode.getString(R.string.circle_prompt_attention_by_code), ShadowToast.getTextOfLatestToast());
        ((EditText) byCode.findViewById(R.id.et_invite_code)).setText(code);
        byCode.findViewById(R.id.layout_verify).performClick();
        // The screen finishes once the follow goes through; the second account must then find the
        // first account's circle under its name, with the same id.
        TestBackend.waitFor(byCode::isFinishing);
        assertEquals(circle, FeedTests.circle(0, "13800000010的宝宝圈"));

        hub.findViewById(R.id.layout_age).performClick();
        AttentionAgeActivity ages = Robolectric.buildActivity(AttentionAgeActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The age screen lists one card; a click on its tv_attention must turn the text into the
        // count string with one follower.
        TestBackend.waitFor(() -> FeedTests.cards(ages).getCount() == 1);
        FeedTests.cardView(ages, 0).findViewById(R.id.tv_attention).performClick();
        TestBackend.waitFor(() -> "1关注".equals(FeedTests.cardView(ages, 0).<TextView>findViewById(R.id.tv_attention).getText().toString()));
        // A second click asks for confirmation; the positive button confirms, and the toast
        // reports the cancellation.
        FeedTests.cardView(ages, 0).findViewById(R.id.tv_attention).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void keeperApprovesAFollowRequest() {
        FeedTests.login(backend, "13800000012");
        long circle = FeedTests.circle(0);
        FeedTests.login(backend, "13800000013");
        // The second account asks to follow the keeper's circle through CircleApi, and the test
        // logs back in as the keeper to see the request.
        CircleApi.attentionCircle(circle, 0, 2, true, null);
        FeedTests.login(backend, "13800000012");
        AttentionRecordActivity records = Robolectric.buildActivity(AttentionRecordActivity.class,
                new Intent().putExtra("circleId", circle)).setup().get();
        TestBackend.waitFor(() -> FeedTests.cards(records).getCount() == 1);
        // A new request has attent_status 0; clicking tv_apply must move it to 1 and change the
        // shown status label.
        assertEquals(0, ((AttentionRecordData) FeedTests.cards(records).getItem(0)).attent_status);
        FeedTests.cardView(records, 0).findViewById(R.id.tv_apply).performClick();
        TestBackend.waitFor(() -> ((AttentionRecordData) FeedTests.cards(records).getItem(0)).attent_status == 1);
        assertEquals("已同意", FeedTests.cardView(records, 0).<TextView>findViewById(R.id.tv_show_status).getText().toString());
    }

    @Test
    public void classmatesAndPhoneOwnersBabyCirclesAreAskedToFollow() {
        FeedTests.login(backend, "13800000018");
        // Both accounts register a baby with the same 101, so the second account's type-1 list
        // must show exactly the first account's baby, by name.
        FeedTests.baby(backend, "小红", 101);
        FeedTests.login(backend, "13800000019");
        FeedTests.baby(backend, "小明", 101);
        AttentionSchoolBabyActivity classmates = Robolectric.buildActivity(AttentionSchoolBabyActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        TestBackend.waitFor(() -> FeedTests.cards(classmates).getCount() == 1);
        assertEquals("小红", FeedTests.cardView(classmates, 0).<TextView>findViewById(R.id.tv_circle_name).getText().toString());
        // The first click sends the request and shows the wait-for-approval toast; a second click
        // on the same card must show the already-requested message instead.
        FeedTests.cardView(classmates, 0).findViewById(R.id.tv_attention_2).performClick();
        TestBackend.waitFor(() -> classmates.getString(R.string.circle_prompt_attention_success_wait)
                .equals(ShadowToast.getTextOfLatestToast()));
        FeedTests.cardView(classmates, 0).findViewById(R.id.tv_attention_2).performClick();
        assertEquals("该宝宝圈已经关注过，正在等待对方审批！", ShadowToast.getTextOfLatestToast());

        ((Toolbar) classmates.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        SearchSchoolBabyActivity search = Robolectric.buildActivity(SearchSchoolBabyActivity.class,
                shadowOf(classmates).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_input)).setText("红");
        search.findViewById(R.id.tv_verify).performClick();
        TestBackend.waitFor(() -> FeedTests.cards(search).getCount() == 1);

        AttentionSchoolBabyActivity byPhone = Robolectric.buildActivity(AttentionSchoolBabyActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        // The first verify runs with an empty field; then the first account's number is entered
        // and verified.
        byPhone.findViewById(R.id.tv_verify).performClick();
        ((EditText) byPhone.findViewById(R.id.et_input)).setText("13800000018");
        byPhone.findViewById(R.id.tv_verify).performClick();
        TestBackend.waitFor(() -> FeedTests.cards(byPhone).getCount() == 1);
        // The circle found by phone is the one already requested from the classmate list, so the
        // same already-requested toast appears.
        FeedTests.cardView(byPhone, 0).findViewById(R.id.tv_attention_2).performClick();
        assertEquals("该宝宝圈已经关注过，正在等待对方审批！", ShadowToast.getTextOfLatestToast());
    }
}
