package com.fentelin.qxkj;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.DataSource;
import com.fentelin.qxkj.server.bean.school.BaseRspList;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

/**
 * Activity counterpart of BaseListFragment: the pull-to-refresh list with id getListViewId() in
 * the content view, loaded page by page from a DataSource. The first page goes to the
 * ListCallback, which fills listAdapter; a pull down reloads page 1 into listAdapter, a pull up
 * appends the next page, and a page shorter than PAGE_SIZE ends paging.
 */
public abstract class BaseListActivity<T extends BaseRspList> extends BaseEmptyActivity {

    private static final int PAGE_SIZE = 10;

    /**
     * Bound in setContentView, so subclasses may set their layout before or after super.onCreate.
     */
    protected PullToRefreshListView pullRefreshListView;

    /**
     * Set by the subclass before any page after the first arrives.
     */
    protected LSGBaseAdapter listAdapter;

    private DataSource<T> loader;

    private ListCallback callback;

    private int pageIndex = 1;

    private boolean refreshOnStart;

    protected abstract int getListViewId();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        pullRefreshListView = (PullToRefreshListView) findViewById(getListViewId());
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        addEmptyViewToContain(pullRefreshListView);
    }

    /**
     * With true, the first page shows the list's refreshing header instead of the loading state.
     */
    public void setRefreshOnStart(boolean refreshOnStart) {
        this.refreshOnStart = refreshOnStart;
    }

    public void startLoading(DataSource<T> loader, ListCallback callback) {
        this.loader = loader;
        this.callback = callback;
        // A new source starts again at page 1, with paging on.
        pageIndex = 1;
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        loadFirstPage();
    }

    private void loadFirstPage() {
        if (refreshOnStart) {
            pullRefreshListView.setRefreshing(true);
        } else {
            showViewState(4);
        }
        loader.load(pageIndex, PAGE_SIZE, new ResponseCallback<T>() {
            @Override
            public void onResponse(T response, ApiError error) {
                completeRefresh();
                if (error == null) {
                    showViewState(3);
                    if (response != null && response.getList() != null && response.getList().size() < PAGE_SIZE) {
                        onNoMoreData(false);
                    }
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    showViewState(2);
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    private void loadNextPage() {
        // Advanced before the request and undone on error, so a failed pull-up retries the same page.
        pageIndex++;
        loader.load(pageIndex, PAGE_SIZE, new ResponseCallback<T>() {
            @Override
            public void onResponse(T response, ApiError error) {
                completeRefresh();
                if (error != null) {
                    pageIndex--;
                } else if (response != null && response.getList() != null) {
                    if (response.getList().size() < PAGE_SIZE) {
                        onNoMoreData(true);
                    }
                    listAdapter.addAll(response.getList());
                    listAdapter.notifyDataSetChanged();
                }
                onListResponse(response, error);
            }
        });
    }

    private void refreshData() {
        // A failed refresh keeps the rows shown and the page reached.
        final int tempPage = pageIndex;
        pageIndex = 1;
        loader.load(pageIndex, PAGE_SIZE, new ResponseCallback<T>() {
            @Override
            public void onResponse(T response, ApiError error) {
                completeRefresh();
                if (error != null) {
                    pageIndex = tempPage;
                } else if (listAdapter != null && response != null && response.getList() != null) {
                    if (response.getList().size() < PAGE_SIZE) {
                        onNoMoreData(false);
                    } else {
                        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    listAdapter.clear();
                    listAdapter.addAll(response.getList());
                    listAdapter.notifyDataSetChanged();
                }
                onListResponse(response, error);
            }
        });
    }

    private void completeRefresh() {
        // Cleared a second after the answer, through the list's own message queue.
        pullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    private void onNoMoreData(boolean toast) {
        if (toast) {
            showShortToast(getString(R.string.toast_text_no_data));
        }
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView.getFooterLoadingView().setVisibility(View.GONE);
    }

    @Override
    public void onReload(View view) {
        if (loader != null) {
            loadFirstPage();
        }
    }

    /**
     * Called after each pull-down or pull-up answer, successful or not; response may be null.
     */
    protected void onListResponse(BaseRspList response, ApiError error) {
    }

    public interface ListCallback<E extends BaseRspList> extends BaseListFragment.ListCallback<E> {
    }
}
