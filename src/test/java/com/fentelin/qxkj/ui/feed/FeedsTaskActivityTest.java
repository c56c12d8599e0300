/*
 * Checks the post task list. A feed queued while the account is not following the circle shows as
 * failed; after the account follows again it is resent from the row's dialog, and the same dialog
 * item then deletes the record, leaving the empty view. progress() reads the first row's progress
 * text for each wait. A backend is started with an account logged in before the test and stopped
 * after it.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeedsTaskActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        FeedTests.login(backend, "13800000004");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void failedPostIsResentAndItsRecordDeleted() {
        // The circle id comes from follow(1); follow(1) is called again after the failure so that
        // the resend can succeed.
        long circle = FeedTests.follow(1);
        // the post waits in the queue while I am away from the circle, so it fails
        FeedTests.leave(circle);
        // The feed goes through CircleApi rather than the UI, so the task list must pick it up
        // from the queue.
        Feeds feeds = new Feeds();
        feeds.circle_id = circle;
        feeds.circle_type = 1;
        feeds.content = "开学第一天";
        CircleApi.postFeed(feeds);
        FeedsTaskActivity tasks = Robolectric.buildActivity(FeedsTaskActivity.class).setup().get();
        ListView list = tasks.findViewById(R.id.list);
        TestBackend.waitFor(() -> progress(list).equals(tasks.getString(R.string.post_failed)));

        FeedTests.follow(1);
        // In the row's dialog, item 1 resends the failed post; after success the same item removes
        // the record.
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestBackend.waitFor(() -> progress(list).equals(tasks.getString(R.string.post_success)));

        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.content_empty_view).getVisibility());
    }

    /**
     * Populates the rows first so getChildAt sees them under Robolectric, and returns an empty
     * string while there are no rows, so a wait keeps polling instead of failing on a missing
     * child.
     */
    private static String progress(ListView list) {
        shadowOf(list).populateItems();
        return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(R.id.progress)).getText().toString();
    }
}
