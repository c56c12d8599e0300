/*
 * Lists babies to follow, either those from the same school as the current user's baby or those
 * found by a phone number the user types. The mode comes from the "type" extra and shapes the
 * flow. By-baby mode hides the search bar, uses the baby's baobaouid as the keyword and loads in
 * onPostCreate, while by-phone mode shows the search bar and loads only once tv_verify gets a
 * non-empty input. Both modes share the keyword field read by getProgressDialog and
 * refreshSchoolBabies, and fill one SchoolBabyAdapter.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.BabyData;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.RspSchoolBaby;
import com.fentelin.qxkj.ui.feed.adapter.SchoolBabyAdapter;

/**
 * 选择关注宝宝圈界面
 */
public class AttentionSchoolBabyActivity extends BaseCompatActivity implements OnClickListener {
	/** 查找同学关注宝宝圈 */
	public static final int TYPE_BY_BABY = 1;
	/** 通过手机号查找关注宝宝圈 */
	public static final int TYPE_BY_PHONE = 2;
	int type;
	BabyData babyData;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private LoadingViewHolder loadingViewHolder;
	private SchoolBabyAdapter adapter;
	LinearLayout searchView;
	EditText inputEdit;
	String keyword;

	public static void start(Context context, int type) {
		Intent intent = new Intent(context, AttentionSchoolBabyActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to TYPE_BY_BABY.
		type = getIntent().getIntExtra("type", TYPE_BY_BABY);
		setContentView(R.layout.activity_attention_school_baby);
		babyData = AccountManager.getUserInfo2().getBaobaodata();
		searchView = (LinearLayout)findViewById(R.id.search_view);
		inputEdit = (EditText)findViewById(R.id.et_input);
		findViewById(R.id.tv_verify).setOnClickListener(this);
		refreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshSchoolBabies();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		listView = refreshListView.getRefreshableView();
		adapter = new SchoolBabyAdapter(this, type);
		listView.setAdapter(adapter);

		View loadingContainer = findViewById(R.id.loading_container);
		loadingViewHolder = new LoadingViewHolder(refreshListView, loadingContainer, this, this);
		if (type == TYPE_BY_BABY) {
			searchView.setVisibility(View.GONE);
		} else if (type == TYPE_BY_PHONE) {
			if (titleView != null) {
				titleView.setText("输入手机号码");
			}
			searchView.setVisibility(View.VISIBLE);
			// In phone mode the loading container stays hidden until a search starts, so no empty
			// or error view appears at first.
			loadingContainer.setVisibility(View.GONE);
		}
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (type == TYPE_BY_BABY) {
			getProgressDialog();
		}
	}

	private void getProgressDialog() {
		// In by-baby mode the keyword is rebuilt from the baby's uid on each call; in phone mode
		// it keeps the last value set from tv_verify.
		keyword = type == TYPE_BY_BABY ? String.valueOf(babyData.baobaouid) : keyword;
		// State 4 is set before the request; the callback then picks 3 when babies came back, 2 on
		// error and 1 otherwise.
		loadingViewHolder.showView(4);
		UserApi.getSameSchoolBabies(keyword, type, new ResponseCallback() {

			@Override
			public void onResponse(Object obj, ApiError error) {
				handleBabies((RspSchoolBaby)obj, error);
			}

			public void handleBabies(RspSchoolBaby rsp, ApiError error) {
				if (error == null && rsp != null && rsp.list != null && rsp.list.size() > 0) {
					if (type == TYPE_BY_BABY) {
						// The title becomes the school name of the first returned baby when that
						// name is not empty.
						String school_name = rsp.list.get(0).schoolname;
						if (titleView != null && !TextUtils.isEmpty(school_name)) {
							titleView.setText(school_name);
						}
					}
					adapter.setBabies(rsp.list);
					loadingViewHolder.showView(3);
				} else if (error != null) {
					loadingViewHolder.showView(2);
				} else {
					loadingViewHolder.showView(1);
				}
			};
		});
	}

	/**
	 * Reload for pull-to-refresh that keeps the current rows unless the response holds at least
	 * one baby.
	 */
	private void refreshSchoolBabies() {
		keyword = type == TYPE_BY_BABY ? String.valueOf(babyData.baobaouid) : keyword;
		// With no keyword, as in phone mode before any search, the refresh ends at once; posting
		// lets the current pull callback return before the spinner is closed.
		if (TextUtils.isEmpty(keyword)) {
			refreshListView.post(new Runnable() {

				@Override
				public void run() {
					refreshListView.onRefreshComplete();
				}
			});
			return;
		}
		UserApi.getSameSchoolBabies(keyword, type, new ResponseCallback() {

			@Override
			public void onResponse(Object obj, ApiError error) {
				handleBabies((RspSchoolBaby)obj, error);
			}

			public void handleBabies(RspSchoolBaby rsp, ApiError error) {
				// The spinner closes one second after any response, success or failure.
				refreshListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				}, 1000L);
				if (error == null && rsp != null && rsp.list != null && rsp.list.size() > 0) {
					adapter.setBabies(rsp.list);
				}
			};
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
		// In phone mode a reload repeats the last searched keyword.
		case R.id.empty_action:
			getProgressDialog();
			break;
		case R.id.tv_verify:
			// The trimmed input becomes the shared keyword even when empty, but a search starts
			// only when it is not.
			keyword = inputEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword)) {
				getProgressDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int getTitleRes() {
		return R.string.circle_title_attention_by_baby;
	}

	@Override
	protected int getMenuRes() {
		// The value 1 is TYPE_BY_BABY, so only that mode gets the search menu; 0 gives no menu.
		return type == 1 ? R.menu.school_class_search : 0;
	}

	@Override
	protected void onToolbarMenuItem(MenuItem item) {
		// Any menu item opens SearchSchoolBabyActivity.
		SearchSchoolBabyActivity.start(this);
	}
}
