/*
 * Robolectric tests drive the circle search screen against a local test backend, which setUp
 * starts and logs a user into and tearDown stops. The first test posts matching topics into a
 * followed circle and checks several things: the first result page, the searched word coming back
 * as a hot word on a new screen, paging by pull-up, and a fresh search restarting at page one. The
 * second test checks the toasts for an empty word, no results and no network. The third checks the
 * history list. The search helper types the word before tapping the button, because the tap reads
 * the field.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.bean.feed.Feeds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchCircleActivityTest {

    @Before
    public void setUp() {
        FeedTests.login(TestBackend.start(), "13800000003");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void searchFindsTopicsTheWordBecomesHotAndEachSearchStartsAtPageOne() throws Exception {
        // The id returned here is the circle that every post below goes into.
        long circle = FeedTests.follow(2);
        long now = System.currentTimeMillis() / 1000;
        // This post does not contain the search word, so it should never show among the results.
        FeedTests.post(circle, "画画", "蜡笔", now - 100);
        // This makes 21 matching posts, one more than the 20 the first page is expected to hold,
        // so a later pull-up adds exactly one. Timestamps now-100+i make post 21 the newest, which
        // is why it is expected first.
        for (int i = 1; i <= 21; i++) {
            FeedTests.post(circle, "周末春游" + i, "去公园", now - 100 + i);
        }
        SearchCircleActivity search = Robolectric.buildActivity(SearchCircleActivity.class).setup().get();
        search("春游", search);
        Adapter results = FeedTests.cards(search);
        // Results arrive asynchronously, so the test polls for the count instead of reading it at
        // once.
        TestBackend.waitFor(() -> results.getCount() == 20);
        assertEquals("周末春游21", ((Feeds) results.getItem(0)).title);

        // A second, fresh screen shows that the word searched above is kept and offered as the
        // only hot word.
        SearchCircleActivity again = Robolectric.buildActivity(SearchCircleActivity.class).setup().get();
        GridView hot = again.findViewById(R.id.gv_hot);
        TestBackend.waitFor(() -> hot.getAdapter().getCount() == 1);
        assertEquals("春游", hot.getAdapter().getItem(0));
        shadowOf(hot).performItemClick(0);
        Adapter found = FeedTests.cards(again);
        TestBackend.waitFor(() -> found.getCount() == 20);
        assertEquals(View.VISIBLE, again.findViewById(R.id.pull_refresh_list).getVisibility());
        // Pulling up asks for the next page: 20 shown plus the one remaining post gives 21.
        FeedTests.pullUp(again);
        TestBackend.waitFor(() -> found.getCount() == 21);
        // Searching the same word again must drop back to 20, so a new search replaces the paged
        // results instead of appending to them.
        search("春游", again);
        TestBackend.waitFor(() -> found.getCount() == 20);
    }

    @Test
    public void emptyWordNoResultAndOfflineAreTold() {
        SearchCircleActivity search = Robolectric.buildActivity(SearchCircleActivity.class).setup().get();
        search("", search);
        // The empty-word toast is checked with no wait, so it is raised before any request is
        // made.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        search("没有的话题", search);
        TestBackend.waitFor(() -> "没有符合条件的结果".equals(ShadowToast.getTextOfLatestToast()));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null makes the device look offline. The toast is then
        // checked at once, so the network check happens before the backend is called.
        shadowOf(network).setActiveNetworkInfo(null);
        search("春游", search);
        assertEquals(search.getString(R.string.main_disable_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheHistoryFooterKeepsTheHistory() {
        search("春游", Robolectric.buildActivity(SearchCircleActivity.class).setup().get());
        SearchCircleActivity again = Robolectric.buildActivity(SearchCircleActivity.class).setup().get();
        ListView history = again.findViewById(R.id.list);
        // The count of 2 is the one searched word plus the footer row beneath it.
        assertEquals(2, history.getAdapter().getCount());
        shadowOf(history).performItemClick(1); // the footer row under the one word
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_content).getVisibility());
    }

    /**
     * Types the word into the search field and then taps the search button; the order matters
     * because the tap reads the field.
     */
    private static void search(String word, SearchCircleActivity screen) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(word);
        screen.findViewById(R.id.tv_search).performClick();
    }
}
