/*
 * Checks my topics and my collection against a test backend that holds one topic of the logged-in
 * user. setUp looks up the user's circles, posts a topic into one of them through GsonManager, and
 * operates on it with CircleApi so that it is also collected. Both screens must then list exactly
 * that one topic. The collection screen must hold two fragments, a MyFavoritesFragment for courses
 * and a FeedFragment of type TYPE_COLLECT.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.MineCircle;
import com.fentelin.qxkj.server.bean.feed.RspMineCircle;
import com.fentelin.qxkj.ui.feed.FeedFragment;
import com.fentelin.qxkj.ui.school.MyFavoritesFragment;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** My topics and my collection. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        Mine.reset();
        Mine.login(backend);
        // one topic of mine in my baby circle, collected too
        RspMineCircle circles = Mine.call(cb -> CircleApi.getMineCircles(0, 0, cb));
        JsonObject topic = new JsonObject();
        for (MineCircle circle : circles.list) {
            // Each addProperty replaces circle_id, so the last circle in the list is the one used.
            topic.addProperty("circle_id", circle.getCircleListData().circle_id);
        }
        topic.addProperty("content", "今天去公园");
        JSONObject posted = Mine.call(cb -> GsonManager.getInstance().post(CircleApi.URL_POST_FEEDS, JSONObject.class,
                cb::onResponse, topic.toString()));
        long tid = posted.getLong("tid");
        // The result is not assigned, so nothing fixes the type parameter. It is given explicitly
        // so that cb matches what operateFeeds takes.
        Mine.<ObjectCode>call(cb -> CircleApi.operateFeeds(tid, 2, cb));
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    /**
     * Counts rows without the list's header and footer views and waits until there are exactly
     * count of them.
     */
    private static void waitForRows(Fragment fragment, int count) {
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestBackend.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
    }

    @Test
    public void myTopicsListTheTopicsIPosted() {
        MyTopicActivity topics = Robolectric.setupActivity(MyTopicActivity.class);
        waitForRows(topics.getSupportFragmentManager().findFragmentById(R.id.fl_topic_container), 1);
    }

    @Test
    public void myCollectionHasCoursesAndTopicsTabs() {
        MyCollectionActivity collection = Robolectric.setupActivity(MyCollectionActivity.class);
        // The fragment count is waited for before the fragments are read by index.
        TestBackend.waitFor(() -> collection.getSupportFragmentManager().getFragments().size() == 2);
        Fragment courses = collection.getSupportFragmentManager().getFragments().get(0);
        Fragment topics = collection.getSupportFragmentManager().getFragments().get(1);
        assertTrue(courses instanceof MyFavoritesFragment);
        assertEquals(FeedFragment.TYPE_COLLECT, topics.getArguments().getInt("type"));
        waitForRows(topics, 1);
    }
}
