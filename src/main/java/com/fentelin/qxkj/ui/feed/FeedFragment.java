/*
 * Shows one of three feed lists, chosen by the "type" argument, 20 cards a page, with pull-down to
 * reload and pull-up for the next page. load picks the endpoint for the type. For collections it
 * turns the response into an RspFeedsList that holds only entries with a topic. All responses go
 * through showPage, which records the page and total, replaces or appends cards, and chooses the
 * view state.
 */
package com.fentelin.qxkj.ui.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CollectFeedsData;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.bean.feed.ReqFeedsList;
import com.fentelin.qxkj.server.bean.feed.RspCollectFeeds;
import com.fentelin.qxkj.server.bean.feed.RspFeedsList;
import com.fentelin.qxkj.ui.feed.adapter.FeedsListAdapter;

import java.util.LinkedList;

/**
 * A list of feed cards, 20 a page: the hot topics (the feed tab's topic side), my collections
 * (TYPE_COLLECT) or my own topics (TYPE_MINE).
 */
public class FeedFragment extends BaseCompatFragment implements View.OnClickListener {
    /**
     * Passed in through newInstance. Any other value, including the 0 used when arguments are
     * missing, shows the hot topics list.
     */
    public static final int TYPE_COLLECT = 97;
    public static final int TYPE_MINE = 98;
    private static final int PAGE_SIZE = 20;

    private int type;
    private PullToRefreshListView refreshList;
    private FeedsListAdapter adapter;
    private LoadingViewHolder loadingHolder;
    /**
     * page is the last page index shown successfully, and totalCount is the server's count. Both
     * change only in showPage on success, so a failed pull-up retries the same next page.
     */
    private int page, totalCount;

    public static FeedFragment newInstance(int type) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments() == null ? 0 : getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        refreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after page 2 with a total of 45, 40 < 45 loads page 3. After page 3, 60
                // is not below 45, so the toast shows instead.
                if (page * PAGE_SIZE < totalCount) {
                    load(page + 1);
                } else {
                    showShortToast(getString(R.string.toast_text_no_data));
                    // No request is made on this branch, so the pull indicator has to be stopped
                    // here.
                    refreshList.onRefreshComplete();
                }
            }
        });
        adapter = new FeedsListAdapter(getActivity(), new PostToParam());
        refreshList.getRefreshableView().setAdapter(adapter);
        loadingHolder = new LoadingViewHolder(refreshList, view.findViewById(R.id.loading_container), this, this);
        // Only the first load shows the loading view. Later pulls keep the current cards on screen
        // while they load.
        loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_LOADING);
        load(1);
        return view;
    }

    private void load(final int pageIndex) {
        ReqFeedsList request = new ReqFeedsList();
        // The page index is 1-based and is sent as a string.
        request.query_pager = String.valueOf(pageIndex);
        if (type == TYPE_COLLECT) {
            CircleApi.getCollectFeeds(request, new ResponseCallback<RspCollectFeeds>() {
                @Override
                public void onResponse(RspCollectFeeds data, ApiError error) {
                    RspFeedsList feeds = null;
                    if (data != null) {
                        feeds = new RspFeedsList();
                        // The server count is kept even when entries are dropped below, so the
                        // paging math still follows the server's total.
                        feeds.count = data.count;
                        feeds.list = new LinkedList<>();
                        for (CollectFeedsData item : data.list) {
                            // Entries without a topic are skipped, so a collections page can show
                            // fewer than 20 cards.
                            if (item.ext_topic != null) {
                                feeds.list.add(item.ext_topic);
                            }
                        }
                    }
                    showPage(pageIndex, feeds, error);
                }
            });
        } else {
            // TYPE_MINE uses the user's own topics endpoint; every other type uses the top-topics
            // endpoint.
            CircleApi.getFeedsList(type == TYPE_MINE ? ReqFeedsList.URL_CIRCLE_MINE : ReqFeedsList.URL_TOP, request,
                    new ResponseCallback<RspFeedsList>() {
                        @Override
                        public void onResponse(RspFeedsList data, ApiError error) {
                            showPage(pageIndex, data, error);
                        }
                    });
        }
    }

    private void showPage(int pageIndex, RspFeedsList data, ApiError error) {
        // Stops the pull indicator first, on every outcome, including failures.
        refreshList.onRefreshComplete();
        if (error != null || data == null) {
            // A failure while cards are already shown keeps them and says nothing. The error view
            // appears only when the list is empty.
            if (adapter.getCount() == 0) {
                loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_NO_NOTWORK);
            }
            return;
        }
        page = pageIndex;
        totalCount = data.count;
        // Page 1 replaces everything, so a pull-down refresh drops any later pages loaded before.
        if (pageIndex == 1) {
            adapter.replaceFeeds(data);
        } else {
            adapter.addFeedsPage(data);
        }
        loadingHolder.showView(adapter.getCount() == 0 ? LoadingViewHolder.VIEW_TYPE_NO_DATA
                : LoadingViewHolder.VIEW_TYPE_DATA);
    }

    @Override
    public void onClick(View v) {
        // Retry from the LoadingViewHolder restarts from page 1 behind the loading view.
        loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_LOADING);
        load(1);
    }
}
