/*
 * Lists the post upload tasks returned by CircleApi.getFeedsTasks and shows each one's text,
 * first-attachment thumbnail and status. The list is loaded in onCreate and again on every
 * FeedsEvent, on reload clicks and after a record is deleted. While the first row is uploading,
 * getView queues a one-second refresh that redraws the list from the shared upload progress in
 * CacheManager, until that progress reaches 100. Tapping a row opens a dialog whose actions depend
 * on the task's status: view, resend, cancel or delete. postParam comes from the launching intent
 * and is filled in and reused to open the detail screen of a finished post.
 */
package com.fentelin.qxkj.ui.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.network.TaskManager;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.event.FeedsEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.request.FeedTaskRequest;
import com.fentelin.qxkj.util.CacheManager;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上传任务列表
 */
public class FeedsTaskActivity extends BaseCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The extra key must match the one read in onCreate.
	 */
	public static void start(Context context, PostToParam postParam) {
		Intent intent = new Intent(context, FeedsTaskActivity.class);
		intent.putExtra("key_post_to", postParam);
		context.startActivity(intent);
	}

	/**
	 * Holds a row's views; getView keeps it in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView	logo;
		TextView	content;
		TextView	progress;
		ProgressBar	upProgress;
	}

	private class TaskAdapter extends BaseAdapter {
		/**
		 * Set to the height_50 pixel size in the constructor and used as both sides of the
		 * thumbnail URL.
		 */
		int				itemHeight	= 100;
		private int subTextColor, redColor, greenColor;
		private String progressText;
		private LayoutInflater	inflater;
		private LinkedList<Feeds>	feeds;

		public TaskAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			subTextColor = ContextCompat.getColor(context,
					R.color.text_sub);
			redColor = ContextCompat.getColor(context,
					R.color.red);
			greenColor = ContextCompat.getColor(context,
					R.color.text_green);
			progressText = context.getResources()
					.getText(R.string.post_progress).toString();
			feeds = new LinkedList<Feeds>();
			itemHeight = context.getResources().getDimensionPixelSize(
					R.dimen.height_50);
		}

		@Override
		public int getCount() {
			return feeds.size();
		}

		/**
		 * Copies the given list into the adapter's own list, so later changes to the caller's list
		 * do not show until the next setFeeds.
		 */
		public void setFeeds(LinkedList<Feeds> list) {
			feeds.clear();
			feeds.addAll(list);
			notifyDataSetChanged();
		}

		public Feeds getFeed(int position) {
			return feeds.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getFeed(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_feeds_task,
						parent, false);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.progress = (TextView) convertView
						.findViewById(R.id.progress);
				holder.upProgress = (ProgressBar) convertView
						.findViewById(R.id.upprogress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Feeds feeds = getFeed(position);
			
			String progress = progressText;
			if (feeds.attachinfo != null && feeds.attachinfo.size() > 0) {
				// index of the attachment currently uploading
				int finished = 1;
				for(MediaBean bean : feeds.attachinfo) {
					if(bean.remote == 2) {
						finished += 1;
					}
				}
				if(finished > feeds.attachinfo.size()) {
					finished = feeds.attachinfo.size();
				}
				holder.logo.setVisibility(View.VISIBLE);
				// Only row 0 shows the bar, because a single global progress value in CacheManager
				// stands for the current upload.
				if(position == 0) {
					int currentProgress = CacheManager.getInstance().getQnUpProgress();
					// At 100 or more the refresh loop stops and the shared value goes back to 0
					// for the next upload.
					if(currentProgress >= 100) {
						handler.removeCallbacks(refreshRunnable);
						CacheManager.getInstance().setQnUpProgress(0);
						holder.upProgress.setVisibility(View.GONE);
					} else if(feeds.taskStatus == 2){
						// While uploading, each draw of row 0 posts another one-second refresh,
						// which redraws the list and so calls this again, giving a loop.
						handler.postDelayed(refreshRunnable, 1000);
						// Video tasks show the plain progress text with no (done/total) count.
						if(!feeds.isVideo()) {
							progress = String.format("%s(%d/%d)", progress, finished, feeds.attachinfo.size());
						}
						holder.upProgress.setVisibility(View.VISIBLE);
					} else {
						holder.upProgress.setVisibility(View.GONE);
					}
					holder.upProgress.setProgress(currentProgress);
				} else {
					holder.upProgress.setVisibility(View.GONE);
				}
				// The thumbnail is always the first attachment, asked for as a square of
				// itemHeight pixels.
				ImageLoader.getInstance().displayImage(
						feeds.attachinfo.get(0).genUrl(itemHeight, itemHeight),
						holder.logo, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
			} else {
				holder.logo.setVisibility(View.GONE);
				holder.upProgress.setVisibility(View.GONE);
			}
			holder.content.setText(feeds.content);
			// Status 5 shows success in green, 3 failure in red and 2 the progress text; any other
			// value shows waiting.
			if (feeds.taskStatus == 5) {
				holder.progress.setText(R.string.post_success);
				holder.progress.setTextColor(greenColor);
			} else if(feeds.taskStatus == 3){
				holder.progress.setText(R.string.post_failed);
				holder.progress.setTextColor(redColor);
			} else if(feeds.taskStatus == 2){
				holder.progress.setText(progress);
				holder.progress.setTextColor(subTextColor);
			} else {
				holder.progress.setText(R.string.post_waiting);
				holder.progress.setTextColor(subTextColor);
			}
			Log.d("tag", "" + feeds.taskStatus);
			return convertView;
		}
	}
	
	/**
	 * Redraws the list only when the adapter exists and has rows; getView decides whether to post
	 * it again.
	 */
	Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(adapter != null && adapter.getCount() > 0) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Built on the activity's main thread, so refreshRunnable runs there; onDestroy removes any
	 * pending post.
	 */
	private Handler handler = new Handler();
	private PostToParam postParam;
	private ListView listView;
	private TaskAdapter adapter;
	private LoadingViewHolder	loadingViewHolder;

	/**
	 * The order of each action array must match the case indices in the matching onItemClick
	 * dialog listener.
	 */
	private String[] pendingActions = new String[]{
		"查看",
		"取消上传"
	};
	
	private String[] failedActions = new String[]{
		"查看",	
			"重发",
		"取消上传"
	};
	private String[] doneActions = new String[]{
		"查看",	
		"删除记录"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feeds_task);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			postParam = intent.getParcelableExtra("key_post_to");
		}
		// A default PostToParam is used when none was passed, so the view action for finished
		// tasks can always write into it.
		if(postParam == null) {
			postParam = new PostToParam(0, 0l, "");
		}
		// Sets up the list, adapter and loading holder; it must run before loadFeeds, which uses
		// adapter and loadingViewHolder.
		getProgressDialog();
		loadFeeds();
		// Registered after the first load; onDestroy unregisters it and drops pending refreshes,
		// so no redraw follows destruction.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if(handler != null ) {
			handler.removeCallbacks(refreshRunnable);
		}
		super.onDestroy();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FeedsEvent feedsEvent) {
		// The event's contents are not read; any FeedsEvent reloads the whole list.
		if (adapter != null && feedsEvent != null) {
			loadFeeds();
		}
	}
	
	private void getProgressDialog() {
		listView = (ListView) findViewById(R.id.list);
		adapter = new TaskAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		View icloading = findViewById(R.id.loading_container);
		loadingViewHolder = new LoadingViewHolder(listView, icloading, this, this);
	}

	private void loadFeeds() {
		// State 4 is shown only when the adapter is empty, so a reload while rows are listed
		// leaves them in place.
		if (adapter.getCount() == 0) {
			loadingViewHolder.showView(4);
		}
		LinkedList<Feeds> feeds = CircleApi.getFeedsTasks();

		// On a null or empty result the adapter keeps its old rows and only the loading holder
		// changes, to state 1.
		if (feeds != null && !feeds.isEmpty()) {
			loadingViewHolder.showView(3);
			adapter.setFeeds(feeds);
		} else {
			loadingViewHolder.showView(1);
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.post_history;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Status 5 gets doneActions, 3 gets failedActions, and every other status, uploading
		// included, gets pendingActions.
		final Feeds feed = adapter.getFeed(position);
		if(feed.taskStatus == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setItems(doneActions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (i){
						case 0:
							// Writes the finished post's ids and browse count into the shared
							// postParam, whose other fields stay as they came from the intent,
							// before opening the detail screen chosen by circle_type.
							postParam.tid = feed.tid;
							postParam.guid = feed.guid;
							postParam.count = feed.browsecount;
							if(feed.circle_type == 0) {
								FeedsDetailActivity.startWithParam(FeedsTaskActivity.this, postParam);
							} else {
								CircleFeedsDetailActivity.start(FeedsTaskActivity.this, postParam);
							}
							break;
							
						case 1:
							// Removes the task by its local id and reloads at once, without
							// waiting for an event.
							TaskManager.removeTask(feed.appLocalid);
							loadFeeds();
							break;
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
		else if(feed.taskStatus == 3){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setItems(failedActions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (i){
						case 0:
							if(feed.circle_type == 0) {
								// Unfinished tasks open the detail screen by appLocalid instead of
								// through postParam.
								FeedsDetailActivity.startWithTaskId(FeedsTaskActivity.this, feed.appLocalid);
							} else {
								CircleFeedsDetailActivity.startByTaskId(FeedsTaskActivity.this, feed.appLocalid);
							}
							break;
							
						case 1:
							// The list is not reloaded here; it changes only on a later FeedsEvent
							// or reload.
							CircleApi.resendFeeds(feed);
							break;
							
						case 2:
							// The task may no longer be held by TaskManager, so null is checked; a
							// found task is set to status 4 with an empty message.
							FeedTaskRequest feedTaskRequest = (FeedTaskRequest)TaskManager.getTask(feed.appLocalid);
							if(feedTaskRequest!=null) {
								feedTaskRequest.updateStatus(4, "");
							}
							break;
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作");
			builder.setItems(pendingActions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (i){
						case 0:
							if(feed.circle_type == 0) {
								FeedsDetailActivity.startWithTaskId(FeedsTaskActivity.this, feed.appLocalid);
							} else {
								CircleFeedsDetailActivity.startByTaskId(FeedsTaskActivity.this, feed.appLocalid);
							}
							break;
							
						case 1:
							FeedTaskRequest feedTaskRequest = (FeedTaskRequest)TaskManager.getTask(feed.appLocalid);
							if(feedTaskRequest!=null) {
								feedTaskRequest.updateStatus(4, "");
							}
							break;
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The activity is handed to LoadingViewHolder as a click listener; both its reload and
		// empty-action ids rerun loadFeeds.
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadFeeds();
		}
	}

}
