/*
 * Searches classes. A hot-keyword grid and the local search history stay visible until a search
 * runs; after that, results show in a pull-to-refresh list. When started without extras, the
 * request is type ALL for group owners and LSG for everyone else; when started with a
 * ReqClassList, that request's filter fields are cleared. Typed text, a hot keyword or a history
 * entry all set the title on the shared searchRequest and call loadResults. A JoinClassEvent whose
 * position matches the last opened result adds one to that row's join count.
 */
package com.fentelin.qxkj.ui.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.BaseListActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.dao.model.SearchCacheBean;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.base.widget.NoScrollGridView;
import com.fentelin.qxkj.server.ClassRepository;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.BaseRspList;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.server.bean.school.RspListSearchHot;
import com.fentelin.qxkj.server.bean.school.event.JoinClassEvent;
import com.fentelin.qxkj.ui.school.adapter.ClassAdapter;
import com.fentelin.qxkj.ui.school.adapter.ClassListAdapter;
import com.fentelin.qxkj.ui.school.adapter.HotSearchAdapter;
import com.fentelin.qxkj.ui.school.adapter.SearchHistoryAdapter;
import com.fentelin.qxkj.widget.SearchView;
import com.fentelin.qxkj.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseListActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener
{
	private static final String EXTRA_SEARCH_DATA = "search_data";
	private LinearLayout contentLayout;
	private LinearLayout hotLayout;
	private ListView historyList;
	private TextView cleanButton;
	private NoScrollGridView hotGrid;
	private SearchView searchView;
	private List<String> hotKeywords;
	private HotSearchAdapter hotAdapter;
	private SearchHistoryAdapter historyAdapter;
	private ArrayList<SearchCacheBean> cacheList;
	private ClassService requestManager;
	private List<ClassData> searchResults;
	private ReqClassList searchRequest;
	private TipsDialog cleanDialog;

	/**
	 * Adapter index of the last opened result, compared with the position carried by a
	 * JoinClassEvent.
	 */
	private int clickedPosition;

	/**
	 * Set in setupResultAdapter and read right after it in setupViews, so that call must come
	 * first.
	 */
	private boolean isDefaultRequest;

	public static void start(Context context) {
		context.startActivity(new Intent(context, SearchActivity.class));
	}

	/**
	 * The request travels as a Parcelable extra and is read back in setupResultAdapter.
	 */
	public static void startWithList(Context context, ReqClassList request) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(EXTRA_SEARCH_DATA, request);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_search);
		// bindViews must run before setupViews, which uses the bound views.
		bindViews();
		setupViews();
		EventBus.getDefault().register(this);

	}

	private void setupViews() {
		searchResults = new ArrayList<ClassData>();
		requestManager = new ClassService();
		setupResultAdapter();
		setupHotSearch();
		setupHistory();
		// With a passed-in request, the hot section is hidden and only history shows. The default
		// request keeps the hot grid visible.
		if (!isDefaultRequest) {
			contentLayout.setVisibility(View.VISIBLE);
			hotLayout.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.GONE);
		} else {
			showSearchResults(false);
		}
	}

	private void setupResultAdapter() {
		searchRequest = getIntent().getParcelableExtra(EXTRA_SEARCH_DATA);
		if (searchRequest == null) {
			isDefaultRequest = true;
			if (isGroupOwner()) {
				searchRequest = new ReqClassList(ReqClassList.ClassListType.ALL);
			} else {
				searchRequest = new ReqClassList(ReqClassList.ClassListType.LSG);
			}
		} else {
			isDefaultRequest = false;
			// Only the passed-in request has its filter fields cleared; the default request is
			// built fresh.
			searchRequest.cleanFilterField();
		}
		listAdapter = new ClassListAdapter(this, searchResults);
		pullRefreshListView.setAdapter(listAdapter);
	}

	private void setupHotSearch() {
		hotKeywords = new ArrayList<String>();
		hotAdapter = new HotSearchAdapter(this, hotKeywords);
		hotGrid.setAdapter(hotAdapter);
		// A keyword tap fills the search box, hides the keyboard, switches to the results view and
		// searches with that keyword as the title.
		hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String keyword = (String) hotAdapter.getItem(position);
				searchView.setSearchText(keyword);
				hideKeyboard(searchView);
				showSearchResults(true);
				searchRequest.setTitle(keyword);
				loadResults(searchRequest);
			}
		});
		// Loaded asynchronously; on error the grid stays empty.
		requestManager.loadHotSearch(new DataCallback() {
			@Override
			public void onResponse(Object response, ApiError error) {
				RspListSearchHot rspData = (RspListSearchHot) response;
				onHotSearchLoaded(rspData, error);
			}

			public void onHotSearchLoaded(RspListSearchHot rspData,
					ApiError error) {
				if (error == null) {
					hotAdapter.addAll(rspData.getList());
					hotAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void setupHistory() {
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.item_school_search_footer, null);
		// The divider inside the footer doubles as the history adapter's empty view and is hidden
		// at once when history exists.
		View emptyView = footerView.findViewById(R.id.clean_divider_line);
		cleanButton = (TextView) footerView.findViewById(R.id.tv_clean);
		cleanButton.setOnClickListener(this);
		historyList.addFooterView(footerView);
		List<SearchCacheBean> cacheList = ClassRepository.getInstance()
				.getSearchHistory(SearchCacheBean.TYPE_SCHOOL_SEARCH);
		if (cacheList != null && !cacheList.isEmpty()) {
			emptyView.setVisibility(View.GONE);
			// This cast requires the repository to return an ArrayList.
			this.cacheList = (ArrayList<SearchCacheBean>) cacheList;
		}
		// Falls back to an empty list, so the adapter never receives null.
		if (this.cacheList == null) {
			this.cacheList = new ArrayList<SearchCacheBean>();
		}
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the clean footer arrive with a position at or past the item count and
				// are ignored.
				if (position >= historyAdapter.getCount()) {
					return;
				}
				SearchCacheBean cache = (SearchCacheBean) historyAdapter
						.getItem(position);
				searchView.setSearchText(cache.getSearchText());
				hideKeyboard(searchView);
				showSearchResults(true);
				searchRequest.setTitle(cache.getSearchText());
				loadResults(searchRequest);
			}
		});
		historyAdapter = new SearchHistoryAdapter(this, this.cacheList);
		historyAdapter.setEmptyView(emptyView);
		searchView.setHistroyAdapter(historyAdapter);
		historyList.setAdapter(historyAdapter);
	}

	/**
	 * Switches between the hot/history content and the result list; one is always shown and the
	 * other hidden.
	 */
	public void showSearchResults(boolean isShow) {
		if (isShow) {
			contentLayout.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			pullRefreshListView.setVisibility(View.GONE);
		}
	}

	private void bindViews() {

		contentLayout = (LinearLayout) findViewById(R.id.ll_search_content);
		hotLayout = (LinearLayout) findViewById(R.id.ll_hot);
		hotGrid = (NoScrollGridView) findViewById(R.id.gv_hot);
		historyList = (ListView) findViewById(R.id.list);
		searchView = (SearchView) findViewById(R.id.search_view);
		// The history list binds R.id.list, while results use R.id.result_list from getListViewId.
		searchView.setSearchType(SearchCacheBean.TYPE_SCHOOL_SEARCH);
		searchView.setOnSearchCallback(new SearchView.OnSearchCallback()
		{
			@Override
			public void searchCallback(String text) {
				// With no network, the search stops after a toast, before any text check.
				if (!NetWorkUtils.isNetworkAvailable(SearchActivity.this)) {
					showShortToast(getString(R.string.main_disable_network));
					return;
				}
				if (!text.isEmpty()) {
					showSearchResults(true);
					searchRequest.setTitle(text);
					loadResults(searchRequest);
				} else {
					showShortToast("搜索内容不能为空");
				}
			}
		});
		searchView
			.setOnTextChanged(new com.fentelin.qxkj.widget.SearchView.OnTextChanged()
			{
				@Override
				public void textChange(CharSequence s, int start, int before,
					int count) {

					// Clearing the box returns to the hot/history content.
					if (TextUtils.isEmpty(s)) {// 输入框没有文字的时候
						showSearchResults(false);
					}
				}
			});

		pullRefreshListView.setOnItemClickListener(this);
	}

	/**
	 * A new loader is built for each search. An empty result only shows a toast and leaves the
	 * previous results in place. A null list is ignored, and errors are ignored too.
	 */
	private void loadResults(ReqClassList request) {
		startLoading(new ClassService.ClassListLoader(request),
			new ListCallback()
			{
				@Override
				public void onSuccess(BaseRspList rspData) {
					if (rspData.getList() != null) {
						if (rspData.getList().isEmpty()) {
							showShortToast("没有符合条件的结果");
						} else {
							listAdapter.clear();
							listAdapter.addAll(rspData.getList());
							listAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onError(ApiError error) {
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clean:
			// The dialog is built once. Confirming deletes stored school-search history and then
			// empties the adapter.
			if (cleanDialog == null) {
				cleanDialog = new TipsDialog();
				cleanDialog
					.setMsg(getString(R.string.dialog_clean_histroy));
				cleanDialog
					.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener()
					{
						@Override
						public void onClick(View v) {
							ClassRepository.getInstance()
								.deleteSearchHistoryByType(
									SearchCacheBean.TYPE_SCHOOL_SEARCH);
							historyAdapter.clear();
							// 更新数据
							historyAdapter.notifyDataSetChanged();
						}
					});
			}
			cleanDialog.show(getSupportFragmentManager(), "cleanDialog");
			// 提示信息对话框
			// 点击清空按钮
			// 1. 清空数据库搜索历史
			// 2. 清空adapter数据
			break;
		default:
			break;
		}
	}

	@Override
	protected int getListViewId() {
		return R.id.result_list;
	}

	@Override
	protected int getMenuRes() {
		return R.menu.school_class_cancel;
	}

	@Override
	protected void onToolbarMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.cancel_action:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected int getTitleRes() {
		return R.string.school_text_search;
	}

	@Override
	protected int getNavigationIconRes() {
		return 0;
	}

	/**
	 * Header rows are subtracted first; with one header, position 3 becomes index 2. The index is
	 * stored and also passed on, so a later JoinClassEvent carrying it updates that row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		int newPos = position - ((ListView)pullRefreshListView.getRefreshableView()).getHeaderViewsCount();
		clickedPosition = newPos;
		ClassDetailActivity.start(this,
			((ClassData) listAdapter.getItem(newPos)).getAid(), newPos);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(JoinClassEvent event) {
		if (event != null) {
			int position = event.getPosition();
			// A position of -1 never matches. On a match the join count goes up by one, for
			// example from 5 to 6, and the list redraws.
			if (position != -1 && position == clickedPosition) {
				int joincount = ((ClassData) (((ClassAdapter) listAdapter).getDatas()
					.get(position))).getJoincount();
				((ClassData) (((ClassAdapter) listAdapter).getDatas()
					.get(position))).setJoincount(joincount + 1);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
