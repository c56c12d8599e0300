/*
 * Checks two feed rules against the test backend, which setUp starts and tearDown stops. The first
 * test makes sure a user cannot delete or edit another user's feed or comment. The second makes
 * sure a queued upload to a circle the user has left can be removed from the task list. Users are
 * made and logged in through FeedTests.login, so the later login decides whose view is tested.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void othersFeedsAndCommentsCannotBeDeletedOrEdited() {
        // One user posts a feed and a comment in a followed circle. A second user then opens them.
        FeedTests.login(backend, "13800000007");
        long circle = FeedTests.follow(2);
        long tid = FeedTests.post(circle, "别人的话题", "内容", System.currentTimeMillis() / 1000);
        CircleApi.postComment(new CommentInfo(tid, 0, "别人的评论"), null);
        FeedTests.login(backend, "13800000008");
        PostToParam param = new PostToParam(2, circle, "");
        param.tid = tid;
        CircleFeedsDetailActivity detail = Robolectric.buildActivity(CircleFeedsDetailActivity.class,
                new Intent().putExtra("key_post_to", param)).setup().get();
        BaseAdapter rows = (BaseAdapter) FeedTests.cards(detail);
        TestBackend.waitFor(() -> rows.getCount() == 2);
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        View header = rows.getView(0, null, list);
        // For a feed that is not the viewer's own, the header hides the delete and edit buttons.
        assertEquals(View.GONE, header.findViewById(R.id.feeds_delete).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.feeds_edit).getVisibility());
        rows.getView(1, null, list).performLongClick();
        // A long-click on another user's comment must not bring up the delete confirmation dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
    }

    @Test
    public void cancelledUploadLeavesTheTaskList() {
        FeedTests.login(backend, "13800000009");
        // The user follows the circle and leaves it, then queues a feed for it.
        long circle = FeedTests.follow(3);
        FeedTests.leave(circle);
        Feeds feeds = new Feeds();
        feeds.circle_id = circle;
        feeds.content = "还在排队";
        CircleApi.postFeed(feeds);
        FeedsTaskActivity tasks = Robolectric.buildActivity(FeedsTaskActivity.class).setup().get();
        ListView list = tasks.findViewById(R.id.list);
        // The wait lasts until the single queued task shows status 3.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1 && ((Feeds) list.getAdapter().getItem(0)).taskStatus == 3);
        shadowOf(list).performItemClick(0);
        // Choosing the third entry of the task's menu removes the task and leaves the empty view
        // showing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.content_empty_view).getVisibility());
    }
}
