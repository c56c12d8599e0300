/*
 * Shows the user's joined classes (a MY_JOIN list request) in a swipe-menu list. The list has a
 * header of four category buttons and an advertisement view, plus a footer that is attached only
 * while the list is empty. onCreateView builds the header, loads the ad, then loadFirstPage
 * creates the list, its loader, the adapter and the swipe menu. completeRefresh runs the load,
 * toggles the footer and then calls loadNextPage, which requests the age filter. Swiping a row
 * reveals one item that opens a confirm dialog; confirming sends a join request with the flag
 * false and removes the row on success.
 */
package com.fentelin.qxkj.ui.school;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fentelin.qxkj.BaseListFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.widget.ImageTextButton;
import com.fentelin.qxkj.event.FlagHolder;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.BaseRspList;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.server.bean.school.ReqAdvertisement;
import com.fentelin.qxkj.server.bean.school.ReqClassJoin;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.server.bean.school.RspClassJoin;
import com.fentelin.qxkj.server.bean.school.RspFilterAgeList;
import com.fentelin.qxkj.server.bean.school.RspListClass;
import com.fentelin.qxkj.server.bean.school.event.JoinClassEvent;
import com.fentelin.qxkj.ui.school.adapter.SingleTypeClassAdapter;
import com.fentelin.qxkj.widget.AdvertisementView;
import com.fentelin.qxkj.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SchoolHomeFragment extends BaseListFragment implements View.OnClickListener,
	AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener
{

	private ImageTextButton allButton;
	private ImageTextButton recommendButton;
	private ImageTextButton hotButton;
	private ImageTextButton experimentalButton;
	private View footerView;
	private AdvertisementView adView;
	private TipsDialog giveUpDialog;
	/**
	 * Row position of the last swipe-menu tap. The dialog and its listener are built only once, so
	 * the listener reads this field instead of capturing a position that would be stale on later
	 * taps.
	 */
	private int clickedPosition;
	private List<ClassData> classes;
	/**
	 * Shared by the age-filter request and the join request from the swipe dialog.
	 */
	private ClassService requestManager = new ClassService();

	/**
	 * Loader for the MY_JOIN list. loadFirstPage rebuilds it, and completeRefresh reuses it on
	 * every reload.
	 */
	private ClassService.ClassListLoader classListRequest;

	/**
	 * Tracks whether footerView is currently attached, so it is added and removed at most once
	 * each.
	 */
	private boolean footerShown;

	private static final int STATE_AGE_FILTER = 1;
	private static final int STATE_ERROR = 2;

	/**
	 * Set to STATE_AGE_FILTER when the age-filter request fails and to STATE_ERROR when the list
	 * load fails; onReload uses it to pick what to retry.
	 */
	private int loadState;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_school, container,
			false);
		// Runs before initHeader and loadFirstPage, which both use the inherited slideListView.
		super.onCreateView(inflater, view, savedInstanceState);
		setupActionBar(view);
		initHeader();
		// Must come after initHeader, because adView is assigned there.
		onNoMoreData(false);
		loadFirstPage();
		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so join events are received for the
		// fragment's whole lifetime.
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(JoinClassEvent event) {
		// After a class is joined elsewhere, reloads through the inherited refresh().
		refresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FlagHolder flag) {
		// A FlagHolder event re-runs the joined-class load directly.
		completeRefresh();
	}

	/**
	 * Requests the age filter without reading the response content. On error it shows the loading
	 * state and records STATE_AGE_FILTER, so onReload retries only this request. On success it
	 * calls showNoData.
	 */
	private void loadNextPage() {
		requestManager.loadAgeFilter(getContext(), new DataCallback()
		{
			@Override
			public void onResponse(Object response, ApiError error) {
				RspFilterAgeList rspData = (RspFilterAgeList) response;
				handleAgeFilter(rspData, error);
			}

			public void handleAgeFilter(RspFilterAgeList rspData,
				ApiError error) {
				if (error != null) {
					showLoading();
					loadState = STATE_AGE_FILTER;
				} else {
					showNoData();
				}
			}
		});
	}

	@Override
	protected int getListViewId() {
		return R.id.list;
	}

	/**
	 * Reloads the header ad with a fresh ReqAdvertisement(21); isRefresh is passed straight to the
	 * view.
	 */
	private void onNoMoreData(boolean isRefresh) {
		adView.setIsRefresh(isRefresh);
		adView.setData(new ReqAdvertisement(21));
	}

	public void loadFirstPage() {
		classes = new ArrayList<ClassData>();
		classListRequest = new ClassService.ClassListLoader(
			new ReqClassList(ReqClassList.ClassListType.MY_JOIN));
		// The success callback fills classes, which is the same list object handed to the adapter
		// on the next line.
		completeRefresh();
		adapter = new SingleTypeClassAdapter(getContext(), classes);
		slideListView.setAdapter(adapter);

		// The menu has exactly one item, so onMenuItemClick only handles index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem giveupItem = new SwipeMenuItem(getContext());
				giveupItem.setBackground(new ColorDrawable(getResources()
					.getColor(R.color.bg_give_up)));
				// Converts 70dp to pixels; at a display density of 2.0 that gives 140 px.
				giveupItem
					.setWidth((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
							.getDisplayMetrics()));
				giveupItem.setTitle(getString(R.string.school_text_give_up));
				giveupItem.setTitleSize(16);
				giveupItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(giveupItem);
			}
		};
		((SwipeMenuListView) slideListView.getRefreshableView())
			.setMenuCreator(creator);
		((SwipeMenuListView) slideListView.getRefreshableView())
			.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		((SwipeMenuListView) slideListView.getRefreshableView())
			.setOnItemClickListener(this);
		((SwipeMenuListView) slideListView.getRefreshableView())
			.setOnMenuItemClickListener(this);
	}

	/**
	 * On success the contents of classes are replaced in place, so the adapter keeps its
	 * reference. Then the footer is attached for an empty result or detached otherwise, and
	 * loadNextPage runs in both cases. On error only STATE_ERROR is recorded.
	 */
	private void completeRefresh() {
		startLoading(classListRequest,
			new ListCallback<RspListClass>()
			{

				@Override
				public void onSuccess(RspListClass rspData) {
					classes.clear();
					classes.addAll(rspData.getList());
					adapter.notifyDataSetChanged();
					if (rspData.getList().isEmpty()) {
						refreshData();
					} else {
						resetRefreshMode();
					}
					loadNextPage();
				}

				@Override
				public void onError(ApiError error) {
					loadState = STATE_ERROR;
				}
			});
	}

	/**
	 * Detaches the empty-list footer if it is attached.
	 */
	private void resetRefreshMode() {
		if (footerShown) {
			((SwipeMenuListView) slideListView.getRefreshableView())
				.removeFooterView(footerView);
			footerShown = false;
		}
	}

	/**
	 * Attaches the empty-list footer unless it is already shown.
	 */
	private void refreshData() {
		if (!footerShown) {
			((SwipeMenuListView) slideListView.getRefreshableView())
				.addFooterView(footerView);
			footerShown = true;
		}
	}

	/**
	 * Inflates the header with no parent and adds it to the list, which shifts list positions by
	 * the header count. The footer is inflated here but attached only when the list is empty, and
	 * its join link opens the class categories.
	 */
	private void initHeader() {
		View headView = LayoutInflater.from(getContext()).inflate(
			R.layout.item_header_school_home, null);
		allButton = (ImageTextButton) headView.findViewById(R.id.btn_class_all);
		recommendButton = (ImageTextButton) headView
			.findViewById(R.id.btn_class_recommend);
		hotButton = (ImageTextButton) headView.findViewById(R.id.btn_class_hot);
		experimentalButton = (ImageTextButton) headView
			.findViewById(R.id.btn_class_experimental);
		adView = (AdvertisementView) headView.findViewById(R.id.ad_view);
		experimentalButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		recommendButton.setOnClickListener(this);
		hotButton.setOnClickListener(this);

		footerView = LayoutInflater.from(getContext()).inflate(
			R.layout.item_footer_no_join_class, null);
		((TextView) footerView.findViewById(R.id.tv_join_class)).setOnClickListener(this);
		((SwipeMenuListView) slideListView.getRefreshableView())
			.addHeaderView(headView);
	}

	/**
	 * The join link in the footer and the all button open the same screen. Recommend and hot each
	 * build a list request of their type with 0 and category type 1, and pass the button text
	 * along as the title.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_join_class:
			ClassificationActivity.start(getContext());
			break;
		case R.id.btn_class_all:
			ClassificationActivity.start(getContext());
			break;
		case R.id.btn_class_experimental:
			// Non-owners get a toast and no navigation.
			if (isGroupOwner()) {
				ExperimentalActivity.start(getContext());
			} else {
				showShortToast("您没有权限查看");
			}

			break;
		case R.id.btn_class_recommend: {
			ReqClassList request = new ReqClassList(
				ReqClassList.ClassListType.RECOMMEND, 0);
			request.setCattype(1);
			ClassListActivity.startWithFilterField(getContext(),
				recommendButton.getText(), request, false);

		}
			break;
		case R.id.btn_class_hot: {
			ReqClassList request = new ReqClassList(
				ReqClassList.ClassListType.HOT, 0);
			request.setCattype(1);
			ClassListActivity.startWithFilterField(getContext(),
				hotButton.getText(), request, false);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.school_my_class_title;
	}

	@Override
	protected int getNavigationIconRes() {
		return R.mipmap.nav_search;
	}

	/**
	 * The navigation icon is the search icon, so tapping it opens SearchActivity instead of going
	 * back.
	 */
	@Override
	protected void onNavigationBack() {
		SearchActivity.start(getContext());
	}

	@Override
	public void onDestroy() {
		// adView is set only in onCreateView, so it can be null here if the view was never
		// created.
		if (adView != null) {
			adView.onDestroy();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.onPause();
		}
		super.onPause();
	}

    @Override
    protected int getListType() {
        return 1;
    }

    /**
     * The tap position counts header rows, so the header count is subtracted first. With one
     * header, position 1 becomes index 0. A footer tap gives an index equal to the count and fails
     * the bounds check.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
        position = position - ((SwipeMenuListView) slideListView.getRefreshableView()).getHeaderViewsCount();
        if (position >= 0 && position < adapter.getCount()) {
            ClassData data = (ClassData) adapter.getItem(position);
            ClassDetailActivity.startMyClass(getContext(), data.getAid(), true);
        }
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu,
		int index) {
		switch (index) {
		case 0:// 放弃
			AppLogger.d("onMenuItem == >" + position);
			clickedPosition = position;
			// Created on the first tap only and reused on later taps.
			if (giveUpDialog == null) {
				giveUpDialog = new TipsDialog();
				giveUpDialog.setMsg(getString(R.string.dialog_give_up_class));
				giveUpDialog.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener()
				{
					@Override
					public void onClick(View v) {
						ClassData data = (ClassData) adapter
							.getItem(clickedPosition);
						requestManager.joinClass(
							new ReqClassJoin(data.getAid(), false),
							new DataCallback()
							{
								@Override
								public void onResponse(Object response,
									ApiError error) {
									RspClassJoin rspData = (RspClassJoin) response;
									handleJoinResult(rspData, error);
								}

								public void handleJoinResult(
									RspClassJoin rspData, ApiError error) {
									// On success the row is removed at clickedPosition, and the
									// footer is attached once no rows remain. On error the
									// server's message is shown.
									if (error == null) {
										AppLogger.d("onMenuItemClick == >"
											+ clickedPosition);
										adapter.remove(clickedPosition);
										adapter.notifyDataSetChanged();
										if (adapter.getDatas().isEmpty()) {
											refreshData();
										}
									} else {
										showShortToast(error.getErrorMessage());
									}
								}
							});
					}
				});
			}
			giveUpDialog.show(getFragmentManager(), "giveup_class");
			break;
		default:
			break;
		}
		return false;
	}

    /**
     * The footer is toggled only for a valid response with a non-null list. The ad reloads with
     * isRefresh true in every case.
     */
    @Override
    protected void onLoadComplete(BaseRspList rspData, ApiError error) {
        if (error == null && rspData != null && rspData.getList() != null) {
            if (!rspData.getList().isEmpty()) {
                resetRefreshMode();
            } else {
                refreshData();
            }
        }
        onNoMoreData(true);
    }

    @Override
    protected void onRefreshComplete(BaseRspList rspData, ApiError error) {
        onLoadComplete(rspData, error);
    }

    /**
     * The ad is refreshed first. A failed age-filter request is retried alone; any other state
     * goes to the base reload.
     */
    @Override
    public void onReload(View reloadView) {
        onNoMoreData(true);
        if (loadState == STATE_AGE_FILTER) {
            loadNextPage();
        } else {
            super.onReload(reloadView);
        }
    }
}
