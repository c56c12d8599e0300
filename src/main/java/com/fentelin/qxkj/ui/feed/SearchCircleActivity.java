/*
 * Shows a search screen of hot keywords and stored circle-search history, and swaps it for a paged
 * list of feed results once a search runs. A search can start from the search view's callback, a
 * hot-word tap or a history tap; each one sets feedsRequest.title and calls requestFeeds, which
 * fetches the first page and resets the page counter. Pulling up at the end of the results calls
 * loadMoreFeeds, which asks for later pages until page times 20 reaches the server's total.
 * bindViews must run before initData, because showResults and the listeners use views bound there.
 * Tapping a result copies its ids into the shared postParam and opens the detail screen.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.dao.model.SearchCacheBean;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.base.widget.NoScrollGridView;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.ClassRepository;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.bean.feed.ReqFeedsList;
import com.fentelin.qxkj.server.bean.feed.RspFeedsList;
import com.fentelin.qxkj.server.bean.school.RspListSearchHot;
import com.fentelin.qxkj.ui.feed.adapter.FeedsListAdapter;
import com.fentelin.qxkj.ui.school.adapter.HotSearchAdapter;
import com.fentelin.qxkj.ui.school.adapter.SearchHistoryAdapter;
import com.fentelin.qxkj.widget.SearchView;
import com.fentelin.qxkj.widget.SearchView.OnSearchCallback;
import com.fentelin.qxkj.widget.SearchView.OnTextChanged;
import com.fentelin.qxkj.widget.dialog.TipsDialog;
import com.fentelin.qxkj.widget.dialog.TipsDialog.OnClickRightBtnListener;

import java.util.ArrayList;
import java.util.List;

public class SearchCircleActivity extends BaseCompatActivity implements
		OnClickListener, OnItemClickListener {
	private LinearLayout searchContent, hotContent;
	private NoScrollGridView hotGrid;
	private HotSearchAdapter hotAdapter;
	private List<String> hotWords;

	private SearchView searchView;
	private ListView historyList;
	private ArrayList<SearchCacheBean> searchHistory;
	private SearchHistoryAdapter historyAdapter;
	private TipsDialog tipsDialog;
	private TextView cleanView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_circle);
		bindViews();
		initData();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, SearchCircleActivity.class);
		context.startActivity(intent);
	}

	private void initData() {
		// The request object is created before any search can fire, and it is reused for every
		// search and page, so only title and query_pager change between calls.
		feedsRequest = new ReqFeedsList();
		showResults(false);
		setupHotList();
		setupHistory();
	}

	/**
	 * 默认推荐
	 */
	private void setupHotList() {
		hotWords = new ArrayList<String>();
		hotAdapter = new HotSearchAdapter(this, hotWords);
		// The grid starts with an empty list; the hot words are added to the adapter when
		// getSearchHotList answers without an error, and nothing is shown on failure.
		hotGrid.setAdapter(hotAdapter);
		hotGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showResults(true);
				String word = (String) hotAdapter.getItem(position);
				searchView.setSearchText(word);
				hideKeyboard(searchView);

				feedsRequest.title = word;
				requestFeeds();
			}
		});
		CircleApi.getSearchHotList(new DataCallback<RspListSearchHot>() {

			@Override
			public void onResponse(RspListSearchHot response, ApiError error) {
				if (error == null) {
					hotAdapter.addAll(response.getList());
					hotAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * 搜索历史
	 */
	private void setupHistory() {
		View footer = LayoutInflater.from(this).inflate(
				R.layout.item_school_search_footer, null);
		View line = footer.findViewById(R.id.clean_divider_line);
		cleanView = (TextView) footer.findViewById(R.id.tv_clean);
		cleanView.setOnClickListener(this);
		// The footer holding the clean button is added before setAdapter, which older ListView
		// versions require for footers.
		historyList.addFooterView(footer);

		List<SearchCacheBean> list = ClassRepository.getInstance()
				.getSearchHistory(SearchCacheBean.TYPE_CIRCLE_SEARCH);
		// The divider line is hidden only when stored history exists; with no history, an empty
		// list is created so the adapter always gets a non-null list.
		if (list != null && !list.isEmpty()) {
			line.setVisibility(View.GONE);
			searchHistory = (ArrayList<SearchCacheBean>) list;
		}
		if (searchHistory == null) {
			searchHistory = new ArrayList<SearchCacheBean>();
		}
		historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the adapter count belong to the footer row, so tapping the
				// clean area does not start a search.
				if (position >= historyAdapter.getCount()) {
					return;
				}
				showResults(true);
				SearchCacheBean cacheBean = (SearchCacheBean) historyAdapter
						.getItem(position);
				searchView.setSearchText(cacheBean.getSearchText());
				hideKeyboard(searchView);

				feedsRequest.title = cacheBean.getSearchText();
				requestFeeds();
			}
		});
		historyAdapter = new SearchHistoryAdapter(this, searchHistory);
		historyAdapter.setEmptyView(line);
		// The same history adapter is handed to the search view, so searches typed there can feed
		// the list shown here.
		searchView.setHistroyAdapter(historyAdapter);
		historyList.setAdapter(historyAdapter);
	}

	/**
	 * 是否显示列表
	 */
	public void showResults(boolean show) {
		// The screen holds two exclusive states: the search content (hot words and history) or the
		// pull-to-refresh result list.
		if (show) {
			searchContent.setVisibility(View.GONE);
			refreshList.setVisibility(View.VISIBLE);
		} else {
			searchContent.setVisibility(View.VISIBLE);
			refreshList.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		searchContent = (LinearLayout) findViewById(R.id.ll_search_content);
		hotContent = (LinearLayout) findViewById(R.id.ll_hot);
		hotGrid = (NoScrollGridView) findViewById(R.id.gv_hot);
		historyList = (ListView) findViewById(R.id.list);

		searchView = (SearchView) findViewById(R.id.search_view);
		searchView.setSearchType(SearchCacheBean.TYPE_CIRCLE_SEARCH);
		searchView.setSearchHint(R.string.feeds_search_topic_hint);
		searchView.setOnSearchCallback(new OnSearchCallback() {

			@Override
			public void searchCallback(String word) {
				// The network check comes first, so an empty query typed while offline shows the
				// network toast rather than the empty-query one.
				if (!NetWorkUtils.isNetworkAvailable(SearchCircleActivity.this)) {
					showShortToast(getString(R.string.main_disable_network));
					return;
				}
				if (!word.isEmpty()) {
					showResults(true);
					feedsRequest.title = word;
					requestFeeds();
				} else {
					showShortToast("搜索内容不能为空");
				}
			}
		});

		searchView.setOnTextChanged(new OnTextChanged() {

			@Override
			public void textChange(CharSequence s, int start, int before,
					int count) {
				// Clearing the search box returns to the hot-word and history view. Results
				// already loaded stay in the adapter until the next search replaces them.
				if (TextUtils.isEmpty(s)) {
					showResults(false);
				}
			}
		});

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the end is enabled, so the pull-down callback below is left empty and
		// pulling up only loads more pages.
		refreshList.setMode(Mode.PULL_FROM_END);
		refreshList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMoreFeeds();
					}
				});
		resultList = refreshList.getRefreshableView();
		// Image loading is paused while the list scrolls or flings, so images are not fetched for
		// rows that scroll past quickly.
		resultList.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		resultList.setOnItemClickListener(this);
		// One PostToParam instance is shared with the adapter and is mutated on each result tap
		// before it is passed to the detail screen.
		postParam = new PostToParam(99, 1L, "");
		feedsAdapter = new FeedsListAdapter(this, postParam);
		resultList.setAdapter(feedsAdapter);
	}
	
	/**
	 * 话题信息
	 */
	private PullToRefreshListView refreshList;
	private ListView resultList;
	private FeedsListAdapter feedsAdapter;
	private PostToParam postParam;
	private ReqFeedsList feedsRequest;
	/**
	 * totalCount stays 0 until a search returns results; page is the last page loaded, where 1 is
	 * the first.
	 */
	private int totalCount, page;

	private void requestFeeds() {
		showProgress(R.string.main_loading);
		// A null pager asks for the first page. This is the only place where page and totalCount
		// are reset.
		feedsRequest.query_pager = null;
		CircleApi.getFeedsList(feedsRequest, new ResponseCallback() {

			@Override
			public void onResponse(Object response, ApiError error) {
				handleFeedsResponse((RspFeedsList) response, error);
			}

			private void handleFeedsResponse(RspFeedsList response,
					ApiError error) {
				dismissProgress();
				if (error == null && response != null && response.list != null
						&& response.list.size() > 0) {
					page = 1;
					totalCount = response.count;
					feedsAdapter.replaceFeeds(response);
				} else if (error != null) {
					showShortToast("网络错误，请重试");
				} else {
					// An empty result shows a toast but leaves the previous results and counters
					// in place.
					showShortToast("没有符合条件的结果");
				}
			}
		});
	}

	private void loadMoreFeeds() {
		// 20 items per page
		if (totalCount <= 0 || page * 20 >= totalCount) {
			showShortToast(getString(R.string.toast_text_no_data));
			// The refresh indicator is closed after one second so the pull-up header does not stay
			// visible when there is nothing to load.
			refreshList.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshList.onRefreshComplete();
				}
			}, 1000);
			return;
		}
		page += 1;
		feedsRequest.query_pager = String.valueOf(page);
		CircleApi.getFeedsList(feedsRequest, new ResponseCallback() {

			@Override
			public void onResponse(Object response, ApiError error) {
				handleFeedsResponse((RspFeedsList) response, error);
			}

			private void handleFeedsResponse(RspFeedsList response,
					ApiError error) {
				refreshList.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshList.onRefreshComplete();
					}
				}, 1000);
				if (error == null && response != null && response.list != null) {
					feedsAdapter.addFeedsPage(response);
				} else if (error != null) {
					// The page is rolled back after a network error, so the next pull asks for the
					// same page again.
					page -= 1;
					showShortToast("网络错误，请重试");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clean:
			// The dialog is built once and reused; its confirm action deletes only circle-type
			// history from the repository and empties the shown list.
			if (tipsDialog == null) {
				tipsDialog = new TipsDialog();
				tipsDialog.setMsg(getString(R.string.dialog_clean_histroy));
				tipsDialog
						.setOnClickRightBtnListener(new OnClickRightBtnListener() {

							@Override
							public void onClick(View v) {
								ClassRepository.getInstance()
										.deleteSearchHistoryByType(
												SearchCacheBean.TYPE_CIRCLE_SEARCH);
								historyAdapter.clear();
								historyAdapter.notifyDataSetChanged();
							}
						});
			}
			tipsDialog.show(getSupportFragmentManager(), "cleanDialog");

			break;
		}
	}

	@Override
	protected int getMenuRes() {
		return R.menu.school_class_cancel;
	}

	@Override
	protected void onToolbarMenuItem(MenuItem item) {
		// The cancel menu item closes the screen.
		if (item.getItemId() == R.id.cancel_action) {
			finish();
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.school_text_search;
	}
	
	@Override
	protected int getNavigationIconRes() {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter rather than feedsAdapter because the
		// pull-to-refresh ListView can add header rows, and the wrapper adapter offsets positions
		// to match.
		Feeds spot = (Feeds) parent.getAdapter().getItem(position);
		postParam.tid = spot.tid;
		postParam.guid = spot.guid;
		postParam.count = spot.browsecount;
		// The circle name is copied only when the feed carries circle data; otherwise postParam
		// keeps the name from an earlier tap or its initial empty value.
		if (null != spot.ext_circle) {
			postParam.name = spot.ext_circle.circle_name;
		}
		CircleFeedsDetailActivity.start(this, postParam);
	}
}
