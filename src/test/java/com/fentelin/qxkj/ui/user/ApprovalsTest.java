/*
 * Checks a school owner's approval list. Two parents each log in through the app and ask for their
 * child to join school 101, which leaves both requests pending on the backend. The owner then logs
 * in, opens the list for that school, accepts the first row and refuses the second. decide opens
 * and confirms the dialog for one row and waits for that row's outcome text. The test then checks
 * the flag stored on each child's record.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.bean.BabyData;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.RspObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;
import backend.UserRoutes;

/** A school owner accepts or refuses children asking to join the school. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Mine.reset();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    /** A parent whose child asks to join 南山实验幼儿园. */
    private UserRoutes.Baby applicant(String mobile, String child) {
        Store.User parent = AccountTest.user(backend, mobile, "secret");
        // The baby update below is made as whoever is logged in, so each parent logs in first and
        // the wait makes sure the session has switched to them.
        AccountManager.login(mobile, "secret", (rsp, error) -> { });
        TestBackend.waitFor(() -> AccountManager.getUserInfo2().uid == parent.uid);
        BabyData baby = new BabyData();
        baby.name = child;
        baby.schoolid = 101;
        Mine.<RspObject>call(cb -> UserApi.updateBabyInfo(mobile, baby, cb));
        // get(0) is the child just added, since each new parent has only this one child.
        return parent.baobaodata.get(0);
    }

    /** Confirms the dialog the row's button opened and waits for the row to show its result. */
    private static String decide(ApprovalActivity screen, ListAdapter rows, int row, int button, String tag) {
        // A row built by getView with no convertView still carries the button's listener; its
        // click opens a confirmation dialog fragment under the given tag.
        rows.getView(row, null, null).findViewById(button).performClick();
        // Idling the main looper commits the dialog's fragment transaction so findFragmentByTag
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        confirm.getView().findViewById(R.id.tv_right).performClick();
        // The result label stays hidden until the backend answers, so its visibility marks
        // completion; the row is rebuilt on each poll to pick up new data.
        TestBackend.waitFor(() -> rows.getView(row, null, null).findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
        return ((TextView) rows.getView(row, null, null).findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void theOwnerAcceptsOneChildAndRefusesAnother() {
        UserRoutes.Baby first = applicant("13700000011", "小明");
        UserRoutes.Baby second = applicant("13700000012", "小红");
        Store.User owner = Mine.user(backend);
        // The owner is given groupkey 2 and school 101 before logging in, so the login answer
        // carries both.
        owner.groupkey = 2;
        owner.schooldata.add(UserRoutes.school(101));
        Mine.login(backend);

        ApprovalActivity approvals = Robolectric.buildActivity(ApprovalActivity.class,
                new Intent().putExtra(ApprovalActivity.EXTRA_SCHOOL_ID, 101L)).setup().get();
        ListView list = ((PullToRefreshListView) approvals.findViewById(R.id.list)).getRefreshableView();
        // The adapter's count includes the pull-to-refresh header and footer views, so two
        // applicants means 2 plus those counts.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Rows are indexed on the wrapped adapter, so position 0 is the first applicant and not a
        // header.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("小明", ((TextView) rows.getView(0, null, null).findViewById(R.id.tv_name)).getText().toString());

        assertEquals("已同意", decide(approvals, rows, 0, R.id.tv_accept, "agree"));
        assertEquals("已拒绝", decide(approvals, rows, 1, R.id.tv_refuse, "refuse"));
        // On the stored records, the accepted request ends with flag 1 and the refused one with
        // flag 2.
        assertEquals(1, first.schooldata.flag);
        assertEquals(2, second.schooldata.flag);
    }
}
