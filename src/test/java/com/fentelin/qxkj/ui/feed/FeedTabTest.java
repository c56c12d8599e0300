/*
 * Checks the circle list of the feed tab in MainActivity against the test backend, after setUp has
 * started it and logged one user in. The first test follows two circles, reads the rows and row
 * views the list shows, opens a circle and switches to the topics view with its search. The second
 * test shows what a user who follows nothing is offered instead.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.bean.feed.CircleHomeData;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTabTest {

    @Before
    public void setUp() {
        FeedTests.login(TestBackend.start(), "13800000006");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void feedTabListsMyCirclesOpensOneAndSwitchesToTopics() {
        FeedTests.follow(1);
        long theme = FeedTests.follow(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = main.findViewById(R.id.main_fragment_feed);
        ListView circles = tab.findViewById(R.id.circle_fragment_feed).findViewById(R.id.list);
        // Three rows appear: the baby circle first, then the followed circles, with the type 2
        // circle in row 2.
        TestBackend.waitFor(() -> circles.getAdapter().getCount() == 3);
        assertEquals("13800000006的宝宝圈", ((CircleHomeData) circles.getAdapter().getItem(0)).circleName);
        assertEquals(theme, ((CircleHomeData) circles.getAdapter().getItem(2)).circleId);
        // the second row of a section has no head of its own, yet shows its circle
        View row = circles.getAdapter().getView(2, null, circles);
        assertEquals("亲子阅读", ((TextView) row.findViewById(R.id.tv_circle_name)).getText().toString());
        // The walk goes from the name view up to the row, so any hidden ancestor fails the check.
        for (View v = row.findViewById(R.id.tv_circle_name); v != row; v = (View) v.getParent()) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        shadowOf(circles).performItemClick(2);
        // The tap hands the started screen a PostToParam that carries the circle's id.
        PostToParam opened = shadowOf(main).getNextStartedActivity().getParcelableExtra("key_post_to");
        assertEquals(theme, opened.circleId);

        // The search bar stays hidden until the topics view is selected.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.layout_search).getVisibility());
        tab.findViewById(R.id.tv_feeds).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_search).getVisibility());
        tab.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchCircleActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWhoFollowsNoCircleIsLedToFollowOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView circles = main.findViewById(R.id.main_fragment_feed).findViewById(R.id.circle_fragment_feed)
                .findViewById(R.id.list);
        // With no followed circle, the list holds the baby circle and a followed-circles head row.
        // The follow button of that head leads to AttentionCircleActivity.
        TestBackend.waitFor(() -> circles.getAdapter().getCount() == 2);
        View head = circles.getAdapter().getView(1, null, circles);
        assertEquals("关注的圈", ((TextView) head.findViewById(R.id.tv_circle_subject)).getText().toString());
        head.findViewById(R.id.layout_attention).performClick();
        assertEquals(AttentionCircleActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
