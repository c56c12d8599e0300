/*
 * Lists the viewers of one feed item, identified by the "tid" extra, one page at a time.
 * onCreate's first load goes through onClick, which starts from an empty list. Pulling from the
 * bottom loads the next page while the pages loaded so far cover fewer rows than the server's
 * total. Each response appends to viewers, which the adapter reads directly, and page and
 * totalCount move forward only on success.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.BrowserData;
import com.fentelin.qxkj.server.bean.user.RspBrowser;

import java.util.ArrayList;

/**
 * Who has seen a feed, latest first, 20 a page; a viewer opens their page.
 */
public class BrowserActivity extends BaseCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final int PAGE_SIZE = 20;
    private long tid;
    /**
     * page is the last page loaded and totalCount the server's count from the latest response;
     * both stay 0 until a load succeeds.
     */
    private int page, totalCount;
    private final ArrayList<BrowserData> viewers = new ArrayList<BrowserData>();
    private PullToRefreshListView refreshList;
    private BaseAdapter adapter;
    private LoadingViewHolder loadingHolder;

    public static void start(Context context, long tid) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("tid", tid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        tid = getIntent().getLongExtra("tid", 0);
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pulling is allowed only from the bottom, as the list only grows by later pages; a fresh
        // start goes through onClick.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With 45 viewers: after page 1, 20 < 45 loads page 2; after page 2, 40 < 45 loads
                // page 3; after page 3, 60 ≥ 45 shows the no-data toast.
                if (page * PAGE_SIZE < totalCount) {
                    load(page + 1);
                } else {
                    showShortToast(getString(R.string.toast_text_no_data));
                    // The refresh indicator is closed here too, since no request will run to close
                    // it.
                    refreshList.onRefreshComplete();
                }
            }
        });
        adapter = new ViewerAdapter();
        refreshList.getRefreshableView().setAdapter(adapter);
        refreshList.getRefreshableView().setOnItemClickListener(this);
        loadingHolder = new LoadingViewHolder(refreshList, findViewById(R.id.loading_container), this, this);
        // A null view is accepted because onClick never reads its argument.
        onClick(null);
    }

    @Override
    protected int getTitleRes() {
        return R.string.browser_title;
    }

    private void load(final int pageIndex) {
        UserApi.getBrowseRecords(tid, "", String.valueOf(pageIndex), new ResponseCallback<RspBrowser>() {
            @Override
            public void onResponse(RspBrowser data, ApiError error) {
                // The refresh indicator closes on every response, success or not.
                refreshList.onRefreshComplete();
                if (error != null || data == null || data.list == null) {
                    // A failed later page keeps the rows already shown; the network error view
                    // appears only when nothing is listed.
                    if (viewers.isEmpty()) {
                        loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_NO_NOTWORK);
                    }
                    return;
                }
                page = pageIndex;
                totalCount = data.count;
                // Rows are appended, not replaced, which is why onClick clears the list before
                // loading page 1 again.
                viewers.addAll(data.list);
                adapter.notifyDataSetChanged();
                loadingHolder.showView(viewers.isEmpty() ? LoadingViewHolder.VIEW_TYPE_NO_DATA
                        : LoadingViewHolder.VIEW_TYPE_DATA);
            }
        });
    }

    /** Reloads from the first page (also the loading views' buttons). */
    @Override
    public void onClick(View v) {
        viewers.clear();
        loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_LOADING);
        load(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the clicked list's own adapter, which maps the position past any
        // header rows; a position with no viewer yields null and is ignored.
        BrowserData viewer = (BrowserData) parent.getAdapter().getItem(position);
        if (viewer != null) {
            ShowPersonalInfoActivity.start(this, viewer.uid, viewer.getCircleMember().realname,
                    viewer.getCircleMember().avatar);
        }
    }

    private class ViewerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return viewers.size();
        }

        @Override
        public Object getItem(int position) {
            return viewers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browser, parent, false);
            }
            BrowserData viewer = viewers.get(position);
            // Avatar and name come from the viewer's circle member; the second line joins the view
            // count with the formatted time of the record.
            ImageLoader.getInstance().displayImage(viewer.getCircleMember().avatar,
                    (ImageView) convertView.findViewById(R.id.user_logo), ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
            ((TextView) convertView.findViewById(R.id.user_name)).setText(viewer.getCircleMember().realname);
            ((TextView) convertView.findViewById(R.id.browse_info)).setText(String.format("%d次 %s",
                    viewer.browse_count, DateUtil.parseTime(BrowserActivity.this, viewer.create_time)));
            return convertView;
        }
    }
}
