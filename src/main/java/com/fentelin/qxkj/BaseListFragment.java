/*
 * Base fragment that drives a paged pull-to-refresh list. startLoading stores a DataSource and a
 * callback and fetches the first page; pulling down reloads page 1 into the adapter, and pulling
 * up appends the next page. pageIndex is shared by all three paths and is rolled back when a
 * request fails. A page shorter than PAGE_SIZE turns off pull-up until a refresh returns a full
 * page again. When a request fails while offline and caching is on, a non-empty cache from the
 * DataSource is shown instead of the error.
 */
package com.fentelin.qxkj;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSlideListView;
import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.server.DataSource;
import com.fentelin.qxkj.server.bean.school.BaseRspList;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

/**
 * 用于列表初始加载和下拉刷新或翻页刷新显示
 */
public abstract class BaseListFragment<T extends BaseRspList> extends BaseEmptyFragment {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_EMPTY = 1;

	/**
	 * Page length requested on every load and the test for the last page: any response with fewer
	 * than 10 items ends paging.
	 */
	private static final int PAGE_SIZE = 10;

	protected PullToRefreshListView listView;

	protected PullToRefreshSlideListView slideListView;

	protected LSGBaseAdapter<T> adapter;

	private DataSource<T> loader;

	private ListCallback callback;

	/**
	 * 1-based number of the last page requested.
	 */
	private int pageIndex = 1;

	private boolean emptyEnabled = false;

	/**
	 * Enables the offline cache fallback in both the first load and refresh.
	 */
	private boolean cacheEnabled = true;

	protected abstract int getListViewId();

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// getListType decides which of listView or slideListView is assigned. Every later branch
		// on it uses the field set here, so it must return the same value for the fragment's whole
		// life.
		if (getListType() == STATE_NORMAL) {
			// The list is looked up inside container, which is also what this method returns as
			// the fragment's view.
			this.listView = (PullToRefreshListView) container.findViewById(getListViewId());
			this.listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshData();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadNextPage();
				}
			});
			addEmptyViewToContain(listView);
		} else {
			this.slideListView = (PullToRefreshSlideListView) container.findViewById(getListViewId());
			this.slideListView.setMode(PullToRefreshBase.Mode.BOTH);
			slideListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
					refreshData();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
					loadNextPage();
				}
			});
			addEmptyViewToContain(slideListView);
		}
		return container;
	}

	/**
	 * Must be called before any pull gesture, because refreshData and loadNextPage call loader
	 * without a null check.
	 */
	public void startLoading(DataSource<T> loader, BaseListFragment.ListCallback callback) {
		this.loader = loader;
		this.callback = callback;
		loadFirstPage();
	}

	private void loadFirstPage() {
		showViewState(4);
		// Requests the page at the current pageIndex, which is 1 unless setPageIndex or earlier
		// paging changed it. The data is not put into the adapter here; it goes to
		// callback.onSuccess, so the caller fills the list.
		loader.load(pageIndex, PAGE_SIZE, new ResponseCallback<T>() {
			@Override
			public void onResponse(T response, ApiError error) {
				if (error == null) {
					if (response == null || response.getList() == null || response.getList().isEmpty()) {
						if (emptyEnabled) {
							showViewState(1);
						} else {
							showViewState(3);
						}
					} else {
						showViewState(3);
						// Example: a first page of 7 items is below 10, so pull-up is disabled
						// without showing the toast.
						if (response.getList().size() < PAGE_SIZE) {
							onNoMoreData(false);
						}
					}
					if (callback != null) {
						callback.onSuccess(response);
					}
				} else {
					// offline: fall back to cached data if there is any
					if (cacheEnabled && !NetWorkUtils.isNetworkAvailable(XltApplication.getContext())) {
						// The cache is used only when it holds at least one item. The callback
						// then gets onSuccess with the cached data and never onError, and the
						// return skips the error view state.
						T result = loader.getCache();
						if (result != null && result.getList() != null && !result.getList().isEmpty()) {
							showOfflineCache();
							if (callback != null) {
								callback.onSuccess(result);
							}
							return;
						}
					}
					showViewState(2);
					if (callback != null) {
						callback.onError(error);
					}
				}
			}
		});
	}


	private void loadNextPage() {
		// Incremented before the request and decremented on failure. Example: a request for page 3
		// fails, pageIndex goes back to 2, and the next pull-up asks for page 3 again.
		pageIndex++;
		loader.load(pageIndex, PAGE_SIZE, new ResponseCallback<T>() {
			@Override
			public void onResponse(T response, ApiError error) {
				// The indicator is stopped whatever the outcome. A response with a null list and
				// no error appends nothing but still reaches onLoadComplete.
				completeRefresh();
				if (error != null) {
					pageIndex--;
				} else if (response != null && response.getList() != null) {
					if (response.getList().size() < PAGE_SIZE) {
						onNoMoreData(true);
					}
					appendItems(response);
				}
				onLoadComplete(response,error);
			}
		});
	}

	/**
	 * Offline with a cached copy: the list shows the cache, and a toast says it is offline data.
	 */
	private void showOfflineCache() {
		showViewState(3);
		showShortToast(getString(R.string.toast_offline_cache));
	}

	private void appendItems(T response) {
		adapter.addAll(response.getList());
		adapter.notifyDataSetChanged();
	}

	private void completeRefresh(){
		if (getListType() == STATE_NORMAL) {
			// The pull indicator closes after a fixed 1000 ms delay posted on the list view, not
			// immediately.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			},1000);
		} else {
			slideListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					slideListView.onRefreshComplete();
				}
			},1000);
		}
	}

	private void onNoMoreData(boolean toast) {
		if (toast) {
			showShortToast(getString(R.string.toast_text_no_data));
		}
		if (getListType() == STATE_NORMAL) {
			// PULL_FROM_START leaves only pull-down enabled; resetRefreshMode restores BOTH when a
			// refresh returns a full page.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.getFooterLoadingView().setVisibility(View.GONE);
		} else {
			slideListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			slideListView.getFooterLoadingView().setVisibility(View.GONE);
		}
	}

	private void resetRefreshMode() {
		if (getListType() == STATE_NORMAL) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			slideListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private void refreshData() {
		// Saved so that a failed refresh with no usable cache can restore the old paging position;
		// on success pageIndex stays 1.
		final int tempPage = pageIndex;
		pageIndex = 1;
		loader.load(pageIndex, PAGE_SIZE, new ResponseCallback<T>() {
			@Override
			public void onResponse(T response, ApiError error) {
				completeRefresh();
				if (error != null) {
					if (cacheEnabled && !NetWorkUtils.isNetworkAvailable(XltApplication.getContext())) {
						T result = loader.getCache();
						// Offline with a cache: the list is replaced by the cached copy and the
						// method returns before onRefreshComplete. pageIndex stays 1 and the
						// refresh mode is left unchanged.
						if (result != null && result.getList() != null && !result.getList().isEmpty()) {
							replaceItems(result);
							return;
						}
					}
					pageIndex = tempPage;
				} else {
					// With no adapter set, or no list in the response, it returns before replacing
					// items and before onRefreshComplete is called.
					if (adapter == null || response == null || response.getList() == null) {
						return;
					} else if (response.getList().size() < PAGE_SIZE) {
						onNoMoreData(false);
					} else {
						resetRefreshMode();
					}
					replaceItems(response);
				}
				onRefreshComplete(response,error);
			}
		});
	}

	private void replaceItems(T response) {
		// Clear, then add, so the adapter ends up holding exactly the page-1 items.
		adapter.clear();
		adapter.addAll(response.getList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onReload(View view) {
		// Does nothing until startLoading or setLoader has supplied a loader.
		if (loader != null) {
			loadFirstPage();
		}
	}

	public void setLoader(DataSource<T> loader) {
		this.loader = loader;
	}

	/**
	 * Sets the page used by the next loadFirstPage; a pull-up requests this value plus one.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * 加载完成
	 */
	protected void onLoadComplete(T response, ApiError error){}

	/**
	 * 刷新完成
	 */
	protected void onRefreshComplete(T response, ApiError error){}

	/**
	 * The default STATE_NORMAL uses the PullToRefreshListView; any other value switches to the
	 * PullToRefreshSlideListView.
	 */
	protected int getListType() {
		return STATE_NORMAL;
	}

	/**
	 * Chooses the view state for an empty first page: state 1 when true, state 3 (the same as a
	 * non-empty page) when false.
	 */
	public void setEmptyEnabled(boolean emptyEnabled) {
		this.emptyEnabled = emptyEnabled;
	}

	public void refresh(){
		refreshData();
	}
	
	public interface ListCallback<E extends BaseRspList>{
		void onSuccess(E result);
		void onError(ApiError error);
	}
}
