/*
 * Checks a circle's feed screen against the test backend: the paging of its feeds, its member
 * count and ranking, its title, and which screens it opens for the circle's keeper but not for a
 * plain member. setUp starts the backend and logs one user in. Feeds are posted and circles looked
 * up through the FeedTests helpers. Each screen is polled with TestBackend.waitFor until the
 * backend's answers have reached it.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.bean.feed.CircleRankData;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.MainActivity;
import com.fentelin.qxkj.ui.user.FamilyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CircleFeedsActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        FeedTests.login(backend, "13800000002");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void circlePagesItsFeedsNewestFirstAndRanksItsMembers() throws Exception {
        long circle = FeedTests.circle(0);
        long now = System.currentTimeMillis() / 1000;
        // Feed i is changed at now - 100 + i seconds, so feed 25 (now - 75) is the newest and feed
        // 1 (now - 99) the oldest.
        for (int i = 1; i <= 25; i++) {
            FeedTests.post(circle, "", "第" + i + "条", now - 100 + i);
        }
        CircleFeedsActivity screen = Robolectric.buildActivity(CircleFeedsActivity.class,
                new Intent().putExtra("key_post_to", new PostToParam(0, circle, ""))).setup().get();
        Adapter cards = FeedTests.cards(screen);
        // The first page holds 20 of the 25 feeds, newest first, so its top card is feed 25.
        TestBackend.waitFor(() -> cards.getCount() == 20);
        assertEquals("第25条", ((Feeds) cards.getItem(0)).content);
        TextView members = screen.findViewById(R.id.member_num);
        TestBackend.waitFor(() -> "1个成员".equals(members.getText().toString()));

        // The next page adds the remaining 5 and ends with the oldest feed at position 24. A third
        // load finds nothing left and only shows the no-data toast.
        FeedTests.pullUp(screen);
        TestBackend.waitFor(() -> cards.getCount() == 25);
        assertEquals("第1条", ((Feeds) cards.getItem(24)).content);
        FeedTests.pullUp(screen);
        assertEquals(screen.getString(R.string.toast_text_no_data), ShadowToast.getTextOfLatestToast());

        // The arrow starts the ranking screen. Its second row carries the 25 posts this user made.
        screen.findViewById(R.id.layout_arrow).performClick();
        Intent rank = shadowOf(screen).getNextStartedActivity();
        CircleRankActivity ranking = Robolectric.buildActivity(CircleRankActivity.class, rank).setup().get();
        Adapter rows = FeedTests.cards(ranking);
        TestBackend.waitFor(() -> rows.getCount() == 2);
        assertEquals(25, ((CircleRankData) rows.getItem(1)).topics_count);
    }

    @Test
    public void aCircleOpenedWithoutANameIsTitledWithItsOwnName() {
        CircleFeedsActivity screen = Robolectric.buildActivity(CircleFeedsActivity.class,
                new Intent().putExtra("key_post_to", new PostToParam(0, FeedTests.circle(0), ""))).setup().get();
        TextView members = screen.findViewById(R.id.member_num);
        // Waiting for the member count makes sure the circle's data has arrived before the title
        // is read. The title is built from the username because an empty name was passed.
        TestBackend.waitFor(() -> "1个成员".equals(members.getText().toString()));
        assertEquals("13800000002的宝宝圈",
                ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void theKeeperEditsHisCircleFromItsCoverAndAMemberCannot() {
        long circle = FeedTests.circle(0);
        FeedTests.login(backend, "13800000002"); // again, to know my role in my new baby circle
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView circles = main.findViewById(R.id.main_fragment_feed).findViewById(R.id.circle_fragment_feed)
                .findViewById(R.id.list);
        // The feed tab shows the baby circle in row 0 and a followed-circles row after it, so the
        // tap on row 0 starts this circle's screen.
        TestBackend.waitFor(() -> circles.getAdapter().getCount() == 2);
        shadowOf(circles).performItemClick(0);
        CircleFeedsActivity screen = Robolectric.buildActivity(CircleFeedsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView members = screen.findViewById(R.id.member_num);
        TestBackend.waitFor(() -> "1个成员".equals(members.getText().toString()));
        // As keeper, tapping the member count, the container and the cover each start a screen,
        // and the first two carry this circle's id.
        members.performClick();
        Intent family = shadowOf(screen).getNextStartedActivity();
        assertEquals(FamilyActivity.class.getName(), family.getComponent().getClassName());
        assertEquals(circle, family.getLongExtra("circleId", 0));
        screen.findViewById(R.id.layout_container).performClick();
        Intent invite = shadowOf(screen).getNextStartedActivity();
        assertEquals(InviteAttentionActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(circle, invite.getLongExtra("circleId", 0));
        screen.findViewById(R.id.user_logo).performClick();
        ModifyCircleActivity edit = Robolectric.buildActivity(ModifyCircleActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.description)).setText("一家人的圈");
        edit.findViewById(R.id.save_ok).performClick();
        // The saved description must reach the feed tab too, so its first row is polled until it
        // shows the new text.
        TestBackend.waitFor(() -> "一家人的圈".equals(((TextView) circles.getAdapter().getView(0, null, circles)
                .findViewById(R.id.tv_circle_description)).getText().toString()));

        // This is a followed circle of type 2 that the user does not keep. The same three taps
        // must start nothing, so the queue stays empty.
        CircleFeedsActivity other = Robolectric.buildActivity(CircleFeedsActivity.class,
                new Intent().putExtra("key_post_to", new PostToParam(2, FeedTests.follow(2), ""))).setup().get();
        TextView otherMembers = other.findViewById(R.id.member_num);
        TestBackend.waitFor(() -> "1个成员".equals(otherMembers.getText().toString()));
        otherMembers.performClick();
        other.findViewById(R.id.user_logo).performClick();
        other.findViewById(R.id.layout_container).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
