/*
 * Checks the Discover tab and its activities list against the test backend, which setUp starts and
 * tearDown stops around each test. The tab's unread badges depend on the last-look time saved in
 * Preference, in seconds. Rows are read only after waiting for the backend's answers, and each tap
 * is checked by the next activity the screen starts.
 */
package com.fentelin.qxkj.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.ui.MainActivity;
import com.fentelin.qxkj.ui.WebViewActivity;
import com.fentelin.qxkj.ui.message.MsgActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void discoverTabShowsNewCountsAndOpensRows() {
        // Last looked 36 hours ago: one activity (a day old) and all 25 messages (up to 25 hours old) are new.
        Preference.getInstance().setDiscoverNum(System.currentTimeMillis() / 1000 - 36 * 3600);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_discover).performClick();
        ListView rows = main.findViewById(R.id.main_fragment_discover).findViewById(R.id.discovery_list);
        // The badges fill in only after the backend answers, so the test polls until the messages
        // row shows 25 before it reads the activity row.
        TestBackend.waitFor(() -> badge(rows, 2).getText().toString().equals("25"));
        assertEquals("1", badge(rows, 1).getText().toString());

        shadowOf(rows).performItemClick(2);
        assertEquals(MsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Row 2 leads to the message screen and row 1 to the activity list, each checked through
        // the intent it starts.
        shadowOf(rows).performItemClick(1);
        assertEquals(ActionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activitiesListOpensTheTappedActivitysPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class).putExtra("typeStr", "活动");
        ActionActivity activity = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter for header rows, so the count of 3 entries is
        // read from the wrapped adapter.
        TestBackend.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);

        shadowOf(list).performItemClick(2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page path stays relative; WebViewActivity puts the host in front when it loads it.
        assertEquals("discover.php?mod=info&blogid=2&type=1", page.getStringExtra("load_url"));
    }

    /**
     * populateItems lays the rows out as child views, which getChildAt needs; index counts the
     * laid-out children from the top.
     */
    private static TextView badge(ListView rows, int index) {
        shadowOf(rows).populateItems();
        return rows.getChildAt(index).findViewById(R.id.noReadNum_tv);
    }
}
