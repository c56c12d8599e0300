package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.bean.feed.CircleRankData;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CircleFeedsActivityTest {

    @Before
    public void setUp() {
        FeedTests.login(TestBackend.start(), "13800000002");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void circlePagesItsFeedsNewestFirstAndRanksItsMembers() throws Exception {
        long circle = FeedTests.circle(0);
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 25; i++) {
            FeedTests.post(circle, "", "第" + i + "条", now - 100 + i);
        }
        CircleFeedsActivity screen = Robolectric.buildActivity(CircleFeedsActivity.class,
                new Intent().putExtra("key_post_to", new PostToParam(0, circle, ""))).setup().get();
        Adapter cards = FeedTests.cards(screen);
        TestBackend.waitFor(() -> cards.getCount() == 20);
        assertEquals("第25条", ((Feeds) cards.getItem(0)).content);
        TextView members = screen.findViewById(R.id.member_num);
        TestBackend.waitFor(() -> "1个成员".equals(members.getText().toString()));

        FeedTests.pullUp(screen);
        TestBackend.waitFor(() -> cards.getCount() == 25);
        assertEquals("第1条", ((Feeds) cards.getItem(24)).content);
        FeedTests.pullUp(screen);
        assertEquals(screen.getString(R.string.toast_text_no_data), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.layout_arrow).performClick();
        Intent rank = shadowOf(screen).getNextStartedActivity();
        CircleRankActivity ranking = Robolectric.buildActivity(CircleRankActivity.class, rank).setup().get();
        Adapter rows = FeedTests.cards(ranking);
        TestBackend.waitFor(() -> rows.getCount() == 2);
        assertEquals(25, ((CircleRankData) rows.getItem(1)).topics_count);
    }
}
