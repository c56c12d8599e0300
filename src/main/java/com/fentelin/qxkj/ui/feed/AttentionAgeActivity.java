/*
 * Lists the circles of one type (1, 2 or 3, set by the launching Intent) and lets the user follow
 * or unfollow each one. onPostCreate runs the first load through getProgressDialog, which drives a
 * LoadingViewHolder. Pull-down calls refreshCircles and pull-up calls loadMoreCircles, and both
 * fill the shared circles list that the inner CircleAdapter reads directly. A tap on a row's
 * attention button reaches onClick with the row position as its tag, then goes through
 * toggleAttention and requestAttention, which update the matching circle in place. If any follow
 * request was sent, finish posts a BooleanEvent so other screens can react.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.event.BooleanEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CircleList;
import com.fentelin.qxkj.server.bean.feed.CircleListData;
import com.fentelin.qxkj.server.bean.feed.RspCircleList;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;

public class AttentionAgeActivity extends BaseCompatActivity implements View.OnClickListener {

	/**
	 * Used only to decide whether more pages exist: loading stops once pageIndex * PAGE_SIZE
	 * reaches totalCount.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * circleType picks the list fetched from CircleApi and the title set in onCreate; values other
	 * than 1, 2 and 3 keep the age title.
	 */
	public static void start(Context context, int circleType) {
		Intent starter = new Intent(context, AttentionAgeActivity.class);
		starter.putExtra("circleType", circleType);
		context.startActivity(starter);
	}

	private PullToRefreshListView refreshLayout;
	private ListView listView;
	private CircleAdapter adapter;
	private int circleType;
	private LoadingViewHolder loadingViewHolder;
	private LinkedList<CircleListData> circles = new LinkedList<CircleListData>();
	/**
	 * Becomes true when the first follow or unfollow request starts and is never reset, so finish
	 * posts the event even if that request failed.
	 */
	private boolean attentionChanged = false;
	/**
	 * pageIndex counts the pages loaded so far (1 after a full reload), and totalCount holds the
	 * server's item total from the last reload.
	 */
	private int pageIndex, totalCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_age);
		// Without the extra, type 1 is used.
		circleType = getIntent().getIntExtra("circleType", 1);
		if (titleView != null) {
			int res = R.string.circle_title_mine_attention_age;
			switch (circleType){
				case 1:
					res = R.string.circle_title_mine_attention_age;
					break;
				case 2:
					res = R.string.circle_title_mine_attention_theme;
					break;
				case 3:
					res = R.string.circle_title_mine_attention_school;
					break;
			}
			titleView.setText(res);
		}
		refreshLayout = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull-down for a reload and pull-up for the next page, handled by the
		// OnRefreshListener2 callbacks below.
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCircles();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreCircles();
			}
		});
		listView = refreshLayout.getRefreshableView();
		// The activity itself is the click listener, so attention buttons arrive at onClick.
		adapter = new CircleAdapter(this, this);
		listView.setAdapter(adapter);
		View loadingView = findViewById(R.id.loading_container);
		// The activity is also the LoadingViewHolder's listener, so its empty and reload buttons
		// come back to onClick and rerun getProgressDialog.
		loadingViewHolder = new LoadingViewHolder(refreshLayout, loadingView,this,this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Starts the first load only after onCreate has built the list, the adapter and the
		// LoadingViewHolder, all of which the callback uses.
		getProgressDialog();
	}

	private void getProgressDialog(){
		// Passes 4 before the request, then 3 when a list arrives, 2 on an API error and 1 when
		// the reply has no list.
		loadingViewHolder.showView(4);
		CircleList request = new CircleList();
		request.circle_type = circleType;
		CircleApi.getCircleList(request, new ResponseCallback<RspCircleList>() {
			@Override
			public void onResponse(RspCircleList result, ApiError error) {
				if (error == null && result != null && result.list != null) {
					replaceCircles(result);
					loadingViewHolder.showView(3);
				}else if(error != null){
					loadingViewHolder.showView(2);
				}else{
					loadingViewHolder.showView(1);
				}
			}
		});
	}


	private void refreshCircles() {
		CircleList request = new CircleList();
		request.circle_type = circleType;
		// No query_pager is set, the same request as the first load, and replaceCircles then
		// resets pageIndex to 1.
		CircleApi.getCircleList(request, new ResponseCallback<RspCircleList>() {
			@Override
			public void onResponse(RspCircleList result, ApiError error) {
				// Completion is posted with a 1 second delay on every reply, success or error, so
				// the pull indicator always closes. An error leaves the list unchanged.
				refreshLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshLayout.onRefreshComplete();

					}
				}, 1000);
				if (error == null) {
					if (result == null || result.list == null) {

						return;
					}
					replaceCircles(result);
				}

			}
		});
	}

	private void loadMoreCircles() {
		// With totalCount 45 and pageIndex 2, 40 < 45, so page 3 is requested. At pageIndex 3, 60
		// >= 45, so the no-data toast shows and the indicator still closes after 1 second. A
		// totalCount of 0 or less always stops here.
		if (totalCount<=0 || pageIndex* PAGE_SIZE>= totalCount) {
			showShortToast(getString(R.string.toast_text_no_data));
			refreshLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshLayout.onRefreshComplete();

				}
			}, 1000);
			return;
		}
		CircleList request = new CircleList();
		request.circle_type = circleType;
		// The next page is sent as the string form of pageIndex + 1. pageIndex grows only after a
		// non-empty successful reply, so an empty or failed page is asked for again on the next
		// pull.
		request.query_pager = String.valueOf((pageIndex + 1));
		CircleApi.getCircleList(request, new ResponseCallback<RspCircleList>() {
			@Override
			public void onResponse(RspCircleList result, ApiError error) {
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.onRefreshComplete();

					}
				}, 1000);
				if (error == null) {
					if (result == null || result.list == null || result.list.size()<=0) {
						return;
					}
					pageIndex++;
					circles.addAll(result.list);
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Replaces the whole list with the reply and restarts paging at page 1. Callers check
	 * result.list for null first, because this method reads its size.
	 */
	private void replaceCircles(RspCircleList result){
		pageIndex = 1;
		totalCount = result.count;
		circles.clear();
		if (result.list.size() > 0) {
			circles.addAll(result.list);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getTitleRes() {
		return R.string.circle_title_mine_attention_age;
	}

	@Override
	public void finish() {
		// 通知关注变更
		if (attentionChanged) {
			// The event always carries true, since the flag is only ever set to true.
			EventBus.getDefault().post(new BooleanEvent(attentionChanged));
		}
		super.finish();
	}

	private class CircleViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView description;
		public TextView attentionButton;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_attention:
				// The tag is the row position set in CircleAdapter.getView. For the empty and
				// reload ids no tag is read.
				int index = (Integer) v.getTag();
				toggleAttention(index);
				break;
			case R.id.empty_action:
			case R.id.btn_reload:
				getProgressDialog();
				break;
		}
	}

	private void toggleAttention(int index) {
		if (index <= circles.size()) {
			final CircleListData circle = circles.get(index);
			final long circleId = circle.circle_id;
			// attented is the target state, the opposite of the current one.
			final boolean attented = !circle.ext_is_attented;
			// Unfollowing a circle the user follows asks for confirmation first; following sends
			// the request directly.
			if (circle.ext_is_attented) {
				final CommonAlertDialog dialog = new CommonAlertDialog(this);
				dialog.setTitle(R.string.main_prompt);
				dialog.setCancelable(false);
				dialog.setNegativeButton(getString(R.string.main_cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.setPositiveButton(getString(R.string.main_confirm),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								requestAttention(circleId, attented);
							}
						});
				dialog.setMessage(R.string.circle_prompt_attention);
				dialog.show();
			} else {
				requestAttention(circleId, !circle.ext_is_attented);
			}
		}
	}

	private void requestAttention(final long circleId, final boolean attented){
		showProgress(R.string.main_processing, true);
		attentionChanged = true;
		CircleApi.attentionCircle(circleId, 0, -1, attented, new ResponseCallback<ObjectCode>() {
			@Override
			public void onResponse(ObjectCode result, ApiError error) {
				dismissProgress();
				if (error == null) {
					if (circles != null) {
						// The circle is found by circle_id rather than by index, so the right
						// entry is updated even if the list was reloaded while the request ran.
						for (CircleListData c : circles) {
							if (c.circle_id == circleId) {
								c.ext_is_attented = attented;
								// The member count moves by one toward the new state and cannot go
								// below zero: 0 members and an unfollow gives -1, which is stored
								// as 0.
								c.members_count = c.members_count + (attented ? 1 : -1);
								c.members_count = c.members_count < 0 ? 0 : c.members_count;
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					// A follow shows a string resource; an unfollow shows a fixed literal.
					String message = attented ?
							getString(R.string.circle_prompt_attention_success) : "取消成功";
					XLTToast.makeText(AttentionAgeActivity.this, message).show();
				} else {
					// An empty server message falls back to the generic request-failure resource;
					// otherwise the server's own text is shown.
					int toastRes = TextUtils.isEmpty(error.getErrorMessage()) ? R.string.main_request_fail
							: 0;
					if (toastRes != 0) {
						XLTToast.makeText(AttentionAgeActivity.this, toastRes)
								.show();
					} else {
						XLTToast.makeText(AttentionAgeActivity.this,
								error.getErrorMessage()).show();
					}
				}
			}
		});
	}

	/**
	 * Reads the outer circles list instead of keeping its own copy, so every change to circles
	 * must be followed by notifyDataSetChanged on this adapter.
	 */
	private class CircleAdapter extends BaseAdapter {

		LayoutInflater inflater;
		View.OnClickListener attentionClickListener;

		@Override
		public Object getItem(int position) {
			return getCircle(position);
		}

		public CircleAdapter(Context context, View.OnClickListener attentionClickListener){
			this.inflater = LayoutInflater.from(context);
			this.attentionClickListener = attentionClickListener;
		}

		@Override
		public int getCount() {
			return circles.size();
		}

		public CircleListData getCircle(int position){
			return circles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CircleViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_feed_attention_age, parent, false);
				holder = new CircleViewHolder();
				holder.photo = (ImageView)convertView.findViewById(R.id.circle_photo);
				holder.name = (TextView)convertView.findViewById(R.id.tv_circle_name);
				holder.description = (TextView) convertView.findViewById(R.id.tv_circle_description);
				holder.attentionButton = (TextView)convertView.findViewById(R.id.tv_attention);
				convertView.setTag(holder);
			}else{
				holder = (CircleViewHolder) convertView.getTag();
			}
			CircleListData circle = getCircle(position);
			ImageLoader.getInstance().displayImage(circle.circle_photo, holder.photo, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
			holder.name.setText(circle.circle_name);
			holder.description.setText(circle.description);
			// Followed circles get the filled button with white text; the rest get the blue
			// outlined style with blue text.
			if(circle.ext_is_attented){
				holder.attentionButton.setBackgroundResource(R.drawable.btn_main_bg_selector);
				holder.attentionButton.setTextColor(Color.parseColor("#FFFFFF"));
			}else{
				holder.attentionButton.setBackgroundResource(R.drawable.btn_blue_conner_stroke_selector);
				holder.attentionButton.setTextColor(Color.parseColor("#0082C8"));
			}
			// The label shows the member count, so 12 renders "12关注". Zero falls back to the plain
			// attention string.
			if (circle.members_count >0) {
				holder.attentionButton.setText(String.format("%d关注", circle.members_count));
			} else {
				holder.attentionButton.setText(R.string.circle_attention);
			}
			// Tag and listener are set on every bind, so a recycled cell always reports its
			// current position to onClick.
			holder.attentionButton.setTag(position);
			holder.attentionButton.setOnClickListener(attentionClickListener);
			return convertView;
		}


	}

}
