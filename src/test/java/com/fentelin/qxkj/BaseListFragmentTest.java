/*
 * Drives the base list fragment's paging with a test fragment and an in-memory data source. Rows
 * serves pages of numbered strings prefixed with a stamp, or an error once one is set. The
 * fragment hosts a pull-to-refresh list with a generated id, appends each successful page to its
 * adapter and records error messages. The single test runs the whole cycle in order. A first page
 * gives 10 rows, a pulled-up short page adds 3 and stops further loading, refresh swaps in fresh
 * rows and restores both pull modes, and a failing load hides the list behind the failure view.
 */
package com.fentelin.qxkj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.DataSource;
import com.fentelin.qxkj.server.bean.school.BaseRspList;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /** Serves numbered rows; page 1 is full, page 2 is short; error set makes the next answer fail. */
    static class Rows implements DataSource<Page> {
        /**
         * Thirteen rows at a page size of 10 give one full page and one page of 3.
         */
        int total = 13;
        /**
         * Put before each row, so rows from different loads can be told apart, e.g. "1:0" after a
         * refresh with stamp 1.
         */
        int stamp;
        ApiError error;

        @Override
        public void load(int page, int pageSize, ResponseCallback<Page> callback) {
            // With an error set, every answer is null data plus that error, and no page is built.
            if (error != null) {
                callback.onResponse(null, error);
                return;
            }
            Page p = new Page();
            // Indexes run from (page-1)*pageSize up to, but not including, min(total,
            // page*pageSize). With size 10, page 1 gives 0..9, page 2 gives 10..12, and page 3
            // gives an empty list.
            for (int i = (page - 1) * pageSize; i < Math.min(total, page * pageSize); i++) {
                p.getList().add(stamp + ":" + i);
            }
            callback.onResponse(p, null);
        }

        @Override
        public Page getCache() {
            // No cached page, so every result comes from load.
            return null;
        }
    }

    static class Page extends BaseRspList<String> {
        Page() {
            // The list starts out empty so load can add rows to it straight away.
            list = new ArrayList<>();
        }
    }

    public static class ListFragment extends BaseListFragment {
        /**
         * Generated at runtime and returned by getListViewId, so the base class finds this list
         * without a layout resource.
         */
        final int listId = View.generateViewId();
        final List<String> errors = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout root = new FrameLayout(getContext());
            PullToRefreshListView list = new PullToRefreshListView(getContext());
            list.setId(listId);
            root.addView(list);
            // The list is attached to root before the base call, and listView is read only after
            // it.
            super.onCreateView(inflater, root, state);
            // Created with no initial data; each row is a plain TextView showing its string.
            adapter = new LSGBaseAdapter<String>(getContext(), null) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = new TextView(parent.getContext());
                    v.setText(getItem(position));
                    return v;
                }
            };
            listView.setAdapter(adapter);
            return root;
        }

        @Override
        protected int getListViewId() {
            return listId;
        }

        void start(DataSource source) {
            startLoading(source, new ListCallback<Page>() {
                @Override
                public void onSuccess(Page result) {
                    // Success appends the page's rows to whatever the adapter already holds.
                    adapter.addAll(result.getList());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiError error) {
                    errors.add(error.getErrorMessage());
                }
            });
        }

        void pullUp() throws Exception {
            // The pull-up listener is a private field of the library, so it is read by reflection
            // and called directly to act as a pull-up at the end of the list.
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2) f.get(listView)).onPullUpToRefresh(listView);
        }
    }

    @Test
    public void pagesAppendRefreshReplacesShortPageStopsAndErrorShowsFailure() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ListFragment fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Rows rows = new Rows();

        fragment.start(rows);
        // The first page is full (10 rows), so both pull directions stay on.
        assertEquals(10, fragment.adapter.getCount());
        assertEquals(PullToRefreshBase.Mode.BOTH, fragment.listView.getMode());

        fragment.pullUp();
        // Page 2 adds rows 10..12, for 13 in all. Being short, it leaves only pull-from-start and
        // shows the no-data toast.
        assertEquals(13, fragment.adapter.getCount());
        assertEquals("0:12", fragment.adapter.getItem(12));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, fragment.listView.getMode());
        assertEquals(activity.getString(R.string.toast_text_no_data), ShadowToast.getTextOfLatestToast());

        rows.stamp = 1;
        // After the refresh with stamp 1, the adapter holds a fresh page of 10 that starts with
        // "1:0", and pull-up is allowed again.
        fragment.refresh();
        assertEquals(10, fragment.adapter.getCount());
        assertEquals("1:0", fragment.adapter.getItem(0));
        assertEquals(PullToRefreshBase.Mode.BOTH, fragment.listView.getMode());

        rows.error = new ApiError(502, "network error");
        fragment.start(rows);
        // The error handling is only checked after the main looper runs what was posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.listView.getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.load_fail_view).getVisibility());
        assertEquals("[network error]", fragment.errors.toString());
    }
}
