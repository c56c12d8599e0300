/*
 * Robolectric tests cover the message list screen against a local test backend, with no login. The
 * first test pages through messages by date, and a tap on a message starts the web page screen
 * with its URL. The second test covers two cases: an empty first page shows a single tips row
 * whose tap opens a dialog, and a failed first load shows a reload button that refills the list
 * once the backend is back. The count and item helpers skip header and footer rows, so indexes in
 * the tests refer to messages only.
 */
package com.fentelin.qxkj.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.bean.message.MsgData;
import com.fentelin.qxkj.ui.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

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
    public void messagesPageByDateAndATapRunsTheAction() {
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        // The first page holds 10 messages.
        TestBackend.waitFor(() -> count(list) == 10);

        // Each pass asks for the messages older than the dateline of the last row shown. The
        // second page adds 10 and the third only 5, reaching 20 and then 25.
        for (int total : new int[] {20, 25}) {
            activity.loadMessages(2, item(list, count(list) - 1).getDateline());
            TestBackend.waitFor(() -> count(list) == total);
        }
        // Row 24 is the last of the 25 messages, so nothing older exists; the screen must toast
        // that there is no data and leave the count unchanged.
        activity.loadMessages(2, item(list, 24).getDateline());
        TestBackend.waitFor(() -> activity.getString(R.string.toast_text_no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, count(list));

        // The newest message opens activity 1's page.
        shadowOf(list).performItemClick(1);
        // The position given to performItemClick counts header rows, unlike the indexes passed to
        // item.
        assertEquals("discover.php?mod=info&blogid=1&type=1",
                shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_LOAD_URL));
    }

    @Test
    public void emptyFirstPageShowsTipsAndFailedLoadShowsReload() {
        // Emptying the backend's messages before the screen opens makes the first page come back
        // empty.
        backend.discover.messages.clear();
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        // The single row is a tips item standing in for the empty list, not a message.
        TestBackend.waitFor(() -> count(list) == 1);
        assertEquals(true, item(list, 0).isTips());
        shadowOf(list).performItemClick(1);
        // Pending fragment transactions are applied first, so the dialog started by the tap can be
        // found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashDialog"));

        // With the backend stopped, the new screen's first load fails and it shows the reload
        // button.
        TestBackend.stop();
        MsgActivity failed = Robolectric.buildActivity(MsgActivity.class).setup().get();
        View reload = failed.findViewById(R.id.btn_reload);
        TestBackend.waitFor(() -> reload.isShown());
        // The backend is restarted before the tap, so the reload request succeeds and fills the
        // first page of 10.
        TestBackend.start();
        reload.performClick();
        ListView failedList = ((PullToRefreshListView) failed.findViewById(R.id.list)).getRefreshableView();
        TestBackend.waitFor(() -> count(failedList) == 10 && failedList.isShown());
    }

    /**
     * Counts data rows only. For example, 10 messages with one header and one footer give an
     * adapter count of 12, which returns 10.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Turns a message index into an adapter position by skipping the header rows.
     */
    private static MsgData item(ListView list, int index) {
        return (MsgData) list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }
}
