/*
 * Checks that browses of a post are counted and listed. A post is made in the account's circle and
 * two browses are reported, so the detail card must show a browse count of 2. The viewer list must
 * then show one viewer with two visits, and that row must open the account's personal page. setUp
 * starts the backend inside the login call, and tearDown stops it.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.user.BrowserActivity;
import com.fentelin.qxkj.ui.user.ShowPersonalInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() {
        FeedTests.login(TestBackend.start(), "13800000017");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void feedsViewersAreListedAndOpenTheirPage() {
        PostToParam param = new PostToParam(0, 0, "");
        // Only tid is needed to load the post, which is created in the circle returned by
        // circle(0).
        param.tid = FeedTests.post(FeedTests.circle(0), "", "生日", System.currentTimeMillis() / 1000);
        // Both browses come from the logged-in account, so one viewer row with two visits is
        // expected.
        CircleApi.reportFeedsBrowse(param.tid);
        CircleApi.reportFeedsBrowse(param.tid);
        FeedsDetailActivity detail = Robolectric.buildActivity(FeedsDetailActivity.class,
                new Intent().putExtra("key_post_to", param)).setup().get();
        // The first item can still be null while loading, so it is checked before the cast.
        TestBackend.waitFor(() -> FeedTests.cards(detail).getItem(0) != null
                && ((Feeds) FeedTests.cards(detail).getItem(0)).browsecount == 2);
        FeedTests.cardView(detail, 0).findViewById(R.id.feeds_browser).performClick();
        BrowserActivity viewers = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> FeedTests.cards(viewers).getCount() == 1);
        // Only the first two characters are compared, so whatever follows the count does not
        // matter.
        assertEquals("2次", FeedTests.cardView(viewers, 0).<TextView>findViewById(R.id.browse_info).getText().toString()
                .substring(0, 2));
        ListView list = ((PullToRefreshListView) viewers.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Position 1, not 0, is clicked to open the single viewer's row in this refreshable list.
        shadowOf(list).performItemClick(1);
        ShowPersonalInfoActivity person = Robolectric.buildActivity(ShowPersonalInfoActivity.class,
                shadowOf(viewers).getNextStartedActivity()).setup().get();
        // The personal page must show the logged-in account's number as its user name.
        assertEquals("13800000017", person.<TextView>findViewById(R.id.user_name).getText().toString());
    }
}
