package com.fentelin.qxkj.ui.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.bean.BabyData;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MineCircle;
import com.fentelin.qxkj.server.bean.feed.RspMineCircle;
import com.fentelin.qxkj.server.bean.feed.ReqFeedsList;
import com.fentelin.qxkj.server.bean.feed.RspPostFeeds;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** Sets up what the feed tests start from: a logged-in user, their circles, feeds posted. */
final class FeedTests {

    private FeedTests() {
    }

    /** A user of the stand-in (made on first use), logged in through the app. */
    static Store.User login(BackendServer backend, String name) {
        Store.User user = backend.store.usersByName.get(name);
        if (user == null) {
            user = new Store.User();
            user.uid = backend.store.nextId();
            user.username = name;
            user.password = "secret";
            user.realname = name;
            backend.store.usersByName.put(name, user);
        }
        Object[] done = {null};
        AccountManager.login(name, "secret", (rsp, error) -> done[0] = rsp);
        TestBackend.waitFor(() -> done[0] != null);
        return user;
    }

    /** The id of the circle of this type I follow (my baby circle for 0). */
    static long circle(int type) {
        return circle(type, null);
    }

    /** The id of the circle of this type and name I follow, 0 when none. */
    static long circle(int type, String name) {
        long[] id = {-1};
        CircleApi.getMineCircles(0, type, (RspMineCircle rsp, com.fentelin.qxkj.base.server.ApiError error) -> {
            id[0] = 0;
            for (MineCircle c : rsp.list) {
                if (name == null ? c.attention_type == 2 : name.equals(c.getCircleListData().circle_name)) {
                    id[0] = c.getCircleListData().circle_id;
                }
            }
        });
        TestBackend.waitFor(() -> id[0] != -1);
        return id[0];
    }

    /** The row view a screen's list shows at a position (headers left out). */
    static View cardView(Activity screen, int position) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return ((BaseAdapter) cards(screen)).getView(position, null, list);
    }

    /** Gives me a baby at a school, as the profile screen does, and logs in again to have it in my data. */
    static void baby(BackendServer backend, String name, long schoolId) {
        BabyData baby = new BabyData();
        baby.name = name;
        baby.schoolid = schoolId;
        boolean[] done = {false};
        UserApi.updateBabyInfo("", baby, (rsp, error) -> done[0] = true);
        TestBackend.waitFor(() -> done[0]);
        login(backend, AccountManager.getUserInfo2().username);
    }

    /** The feed cards (or comments) of a screen's pull-to-refresh list, without the list's header rows. */
    static Adapter cards(Activity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Pulls the list up (loads the next page), after any refresh still running has ended. The gesture itself is
     * left out: its listener is called as the drag's end calls it.
     */
    static void pullUp(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<?>) listener.get(list)).onPullUpToRefresh((PullToRefreshBase) list);
    }

    /** Follows the first public circle of a type; answers its id. */
    static long follow(int type) {
        long[] id = {0};
        CircleApi.getCirclesByType(type, (rsp, error) -> id[0] = rsp.list.get(0).getCircleListData().circle_id);
        TestBackend.waitFor(() -> id[0] != 0);
        boolean[] done = {false};
        CircleApi.attentionCircle(id[0], 0, -1, true, (rsp, error) -> done[0] = true);
        TestBackend.waitFor(() -> done[0]);
        return id[0];
    }

    static void leave(long circleId) {
        boolean[] done = {false};
        CircleApi.attentionCircle(circleId, 0, -1, false, (rsp, error) -> done[0] = true);
        TestBackend.waitFor(() -> done[0]);
    }

    /** The first view of a type in a view tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The titles of a circle's feeds on the server, as a list's text. */
    static String titles(long circleId) {
        return feeds(circleId, true);
    }

    static String contents(long circleId) {
        return feeds(circleId, false);
    }

    private static String feeds(long circleId, boolean titles) {
        ReqFeedsList request = new ReqFeedsList();
        request.circle_id = circleId;
        String[] text = {null};
        CircleApi.getFeedsList(request, (rsp, error) -> {
            List<String> found = new ArrayList<>();
            for (Feeds f : rsp.list) {
                found.add(titles ? f.title : f.content);
            }
            text[0] = found.toString();
        });
        TestBackend.waitFor(() -> text[0] != null);
        return text[0];
    }

    /** Posts a text feed the way the upload task does, changed at the given time (s); answers its id. */
    static long post(long circleId, String title, String content, long time) {
        Feeds feeds = new Feeds();
        feeds.modify_time = time;
        feeds.circle_id = circleId;
        feeds.title = title;
        feeds.content = content;
        long[] tid = {0};
        GsonManager.getInstance().post(CircleApi.URL_POST_FEEDS, RspPostFeeds.class, (rsp, error) -> tid[0] = rsp.tid,
                GsonManager.getInstance().getGson().toJson(feeds));
        TestBackend.waitFor(() -> tid[0] != 0);
        return tid[0];
    }
}
