/*
 * Shows one post with its comments, loaded in one of two ways: a published post is fetched from
 * the server by tid and guid, and a local post task is looked up by task id in TaskManager.
 * onCreate picks the path from the intent extras. loadFeeds fetches the post and then calls
 * loadComments for the first page. Pulling up at the list end calls loadMoreComments, which pages
 * on with page and commentCount. FeedsEvent switches between the two paths, and tapping a comment
 * sets postToParam.commentUID so that the next posted comment goes to that user.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.network.TaskManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.base.widget.ResizeRelativeLayout;
import com.fentelin.qxkj.event.CommentEvent;
import com.fentelin.qxkj.event.FeedsEvent;
import com.fentelin.qxkj.event.TimeRangeEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.bean.feed.RspListComment;
import com.fentelin.qxkj.server.request.FeedTaskRequest;
import com.fentelin.qxkj.ui.feed.adapter.EmojiInputPanel;
import com.fentelin.qxkj.ui.feed.adapter.FeedDetailAdapter2;
import com.fentelin.qxkj.ui.user.LoginGuard;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedsDetailActivity extends BaseCompatActivity implements
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		FeedsEmojiFragment.OnReplyListener,
		FeedDetailAdapter2.OnCommentActionListener {
	/**
	 * onCreate reads param back from the "key_post_to" extra.
	 */
	public static void startWithParam(Context context, PostToParam param) {
		Intent intent = new Intent(context, FeedsDetailActivity.class);
		intent.putExtra("key_post_to", param);
		context.startActivity(intent);
	}
	
	/**
	 * Same as startWithParam, but the "is_comment" extra makes onCreate show the keyboard at once.
	 */
	public static void startCommentWithParam(Context context, PostToParam param) {
		Intent intent = new Intent(context, FeedsDetailActivity.class);
		intent.putExtra("key_post_to", param);
		intent.putExtra("is_comment", true);
		context.startActivity(intent);
	}

	/**
	 * onCreate uses the task id only when there is no param or the param's tid is 0.
	 */
	public static void startWithTaskId(Context context, long task) {
		Intent intent = new Intent(context, FeedsDetailActivity.class);
		intent.putExtra("task_id", task);
		context.startActivity(intent);
	}

	private PostToParam postToParam;
	private PullToRefreshListView refreshList;
	private ListView listView;
	private FeedDetailAdapter2 adapter;
	private EmojiInputPanel inputBar;
	private FeedTaskRequest task;
	private Feeds feeds;
	private CommonAlertDialog confirmDialog;
	/**
	 * replyUid, replyName and replyGuid hold the current reply target; onKeyboardHidden clears all
	 * three.
	 */
	private long replyUid;
	/**
	 * Total comment count from the first-page response; loadMoreComments compares it against the
	 * pages already loaded.
	 */
	private int commentCount = 0;
	private String replyName, replyGuid;
	private View viewHolder;
	/**
	 * Last comment page loaded, counted from 1; loadComments resets it to 1.
	 */
	private int page = 1;
	private static final int PAGE_SIZE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feeds_detail);
		Intent intent = getIntent();
		if (intent != null) {
			postToParam = intent.getParcelableExtra("key_post_to");
		}
		// The fallback keeps postToParam non-null for all later code; with tid 0 and no task id,
		// the check below closes the screen.
		if (postToParam == null)
			postToParam = new PostToParam(0, 0, "");
		// 0 is the default when the extra is absent, meaning no task.
		Long taskId = getIntent().getLongExtra("task_id", 0);
		boolean isComment = getIntent().getBooleanExtra("is_comment", false);
		// Neither a server id nor a task id was given, so there is nothing to show.
		if (postToParam.tid == 0 && taskId == 0) {
			XLTToast.makeText(LsgApplication.getContext(), R.string.feeds_deleted).show();
			finish();
			return;
		}
		viewHolder = findViewById(R.id.view_holder);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = refreshList.getRefreshableView();
		refreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMoreComments();
					}
				});
		// Pauses image loading while the list scrolls or flings.
		PauseOnScrollListener paused = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		listView.setOnScrollListener(paused);
		
		// Blank footer at least 400 px tall at the end of the list, added before any adapter is
		// set.
		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		titleBar.setGravity(Gravity.CENTER);
		titleBar.setMinimumHeight(400);
		listView.addFooterView(titleBar);
		listView.setSelector(new ColorDrawable(0));

		View root = findViewById(R.id.root);
		inputBar = new EmojiInputPanel(root);
		inputBar.setPanelListener(new EmojiInputPanel.OnKeyboardHiddenListener() {

			@Override
			public void onKeyboardHidden() {
				// Hiding the keyboard drops any pending reply target, so the next comment is
				// posted with commentUID 0.
				replyUid = 0;
				replyGuid = null;
				replyName = null;
				postToParam.commentUID = 0;
				inputBar.postHideEmojiPanel();
                inputBar.inputEditText.setHint(getResources().getString(R.string.comment));
			}
		});
		if (isComment) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			inputBar.showKeyboard();
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// Posts from the server hide the emoji panel, while task posts close the emoji
			// container.
			if (postToParam.tid > 0)
				inputBar.postHideEmojiPanel();
			else
				inputBar.closeEmojiContainer();
		}

		findViewById(R.id.comment).setOnClickListener(this);
		ResizeRelativeLayout reLayout = (ResizeRelativeLayout) root
				.findViewById(R.id.chat_resize_panel);
		reLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
			@Override
			public void OnResizeRelative(int w, int h, int ow, int oh) {
			}
		});

		// Only server posts get pull-up paging; task posts load from TaskManager with refresh
		// disabled.
		if (postToParam.tid > 0) {
			loadFeeds(postToParam.guid, postToParam.tid);
			refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
			loadTask(taskId);
		}
		// Registration happens only after the early-exit checks; a screen closed early never
		// registers.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FeedsEvent event) {
		// The first branch matches the shown task by local id. The second branch applies when a
		// server post is shown and the event has the same guid; it then switches to the event's
		// task.
		if (task != null && event != null && event.feeds != null
				&& task.localId.longValue() == event.feeds.appLocalid) {
			Feeds feeds = event.feeds;
			// Status 5 drops the task and reloads the post from the server with the event's guid
			// and tid. Status 4 closes the screen. Any other status rebuilds the adapter with the
			// updated post.
			if (feeds.taskStatus == 5) {
				task = null;
				loadFeeds(feeds.guid, feeds.tid);
			} else if (feeds.taskStatus == 4) {
				finish();
				return;
			} else {
				this.feeds = feeds;
				postToParam.setPostToParam(feeds);
				adapter = new FeedDetailAdapter2(this, postToParam);
				adapter.setOnCommentActionListener(this);
				listView.setAdapter(adapter);
				adapter.setFeeds(feeds);
			}
		} else if (feeds != null && event != null && event.feeds != null
				&& !TextUtils.isEmpty(feeds.guid)
				&& feeds.guid.equals(event.feeds.guid)) {
			loadTask(event.feeds.appLocalid);
		}
	}
	
	/** A comment sent from the comment sheet on this feed. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CommentEvent event) {
		// adapter is always set whenever feeds is non-null, because loadTask and loadFeeds assign
		// both together. The event's comment is assumed to be non-null.
		if (feeds != null && feeds.tid == event.comment.tid) {
			adapter.addComment(event.comment);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TimeRangeEvent timeRangeEvent) {
		if (adapter != null && adapter.getCount() == 1) {
		}
	}

	public void loadTask(long taskId) {
		// A null result means no task is known for this id. The cast assumes the stored task is a
		// FeedTaskRequest.
		this.task = (FeedTaskRequest) TaskManager.getTask(taskId);
		if (task == null) {
			XLTToast.makeText(LsgApplication.getContext(), R.string.task_deleted).show();
			finish();
		} else {
			feeds = task.feeds;
			if (feeds == null) {
				finish();
				return;
			}
			// The task's status and message are copied into the post for the adapter. from = 4
			// marks it as a task post, which onClick checks before deleting or cancelling.
			feeds.taskStatus = task.status;
			feeds.taskMessage = task.message;
			feeds.from = 4;

			postToParam.setPostToParam(feeds);
			adapter = new FeedDetailAdapter2(this, postToParam);
			adapter.setOnCommentActionListener(this);
			listView.setAdapter(adapter);
			adapter.setFeeds(feeds);
			getProgressDialog();
		}
	}

	public void loadFeeds(String guid, long tid) {
		// Clearing feeds lets the callback's feeds == null check accept the response. onClick
		// ignores taps until the post arrives.
		this.feeds = null;
		showProgress(R.string.main_loading);
		CircleApi.getFeedsDetail(tid, guid, new ResponseCallback<Feeds>() {
			@Override
			public void onResponse(Feeds feeds, ApiError error) {
				dismissProgress();
				// A successful reply with an empty guid is taken to mean the post was deleted.
				if (error == null && feeds != null && TextUtils.isEmpty(feeds.guid)) {
					XLTToast.makeText(FeedsDetailActivity.this, R.string.feeds_deleted).show();
					finish();
					return;
				}
				// The feeds == null guard means only the first accepted response builds the
				// adapter and starts the comment load.
				if (feeds != null && feeds.tid > 0 && FeedsDetailActivity.this.feeds == null) {
					FeedsDetailActivity.this.feeds = feeds;
					postToParam.setPostToParam(feeds);
					adapter = new FeedDetailAdapter2(FeedsDetailActivity.this, postToParam.clone());
					adapter.setOnCommentActionListener(FeedsDetailActivity.this);
					listView.setAdapter(adapter);
					adapter.setFeeds(feeds);
					getProgressDialog();
					loadComments();
					if (FeedsDetailActivity.this.feeds.browsecount > postToParam.count) {
					}
				} else if (error != null && FeedsDetailActivity.this.feeds == null) {
					showShortToast(error.getErrorMessage());
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (inputBar != null && inputBar.isEmojiPanelShowing())
			inputBar.postHideEmojiPanel();
		else
			super.onBackPressed();
	}

	@Override
	protected void onNavigationBack() {
		if (inputBar != null)
			hideKeyboard(inputBar.inputEditText);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Every action below needs a loaded post.
		if (feeds == null)
			return;
		switch (v.getId()) {
		case R.id.comment:
			// When requireLogin returns true, this tap does nothing more.
			if (LoginGuard.requireLogin(1, this)) {
				// requireLogin
			} else {
				String text = inputBar.inputEditText.getText().toString();
				if (text.trim().length() == 0) {
					return;
				}
				showProgress(R.string.commenting);
				// commentUID is 0 for a top-level comment; onCommentClicked sets it to make a
				// reply.
				CircleApi.postComment(new CommentInfo(postToParam.tid, postToParam.commentUID, text), new ResponseCallback<CommentInfo>() {

					@Override
					public void onResponse(CommentInfo obj, ApiError error) {
						dismissProgress();
						if (error == null) {
							// The reply target and text are cleared only on success; on failure
							// both stay for a retry.
							postToParam.commentUID = 0;
							inputBar.inputEditText.setText("");
							hideKeyboard(inputBar.inputEditText);
							inputBar.postHideEmojiPanel();
							adapter.addComment(obj);
						} else {
							showShortToast(error.getErrorMessage());
						}
					}
				});

			}
			break;
		case R.id.feeds_delete:
			if (LoginGuard.requireLogin(3, this)) {
				// requireLogin
			} else {
				// A task post is cancelled locally by setting status 4. A server post is deleted
				// through the API with no callback. In both cases the screen closes without
				// waiting.
				showConfirmDialog(feeds.from == 4 ? R.string.alter_post_cancel : R.string.alter_post_delete,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (feeds.from == 4) {
									if (task != null) {
										task.updateStatus(4, "");
									}
								} else {
									CircleApi.deleteFeeds(feeds.circle_id, feeds.guid,
											feeds.tid, null);
								}
								finish();
							}
						});
			}
			break;
		case R.id.edit:
			if (LoginGuard.requireLogin(3, this)) {
				// requireLogin
			} else {
				// Copies the shown post's ids into the shared param before it goes to the editor.
				postToParam.tid = feeds.tid;
				postToParam.guid = feeds.guid;
				FeedsPostActivity.launch(this, postToParam);
			}
			break;
		case R.id.share:
			SocialActivity.start(this, feeds, 0);
			break;
		case R.id.btn_reload:
			loadComments();
			break;
		case R.id.empty_action:
			// The empty-view action opens the keyboard only for posts with from == 0.
			if (feeds == null || feeds.from != 0) {
				return;
			}
			inputBar.inputEditText.requestFocus();
			showKeyboard(inputBar.inputEditText);
			break;
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.feeds_detail_title;
	}

	@Override
	protected int getMenuRes() {
		return 0;
	}

	@Override
	protected void onToolbarMenuItem(MenuItem item) {
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		FeedsEmojiFragment.backspace(inputBar.inputEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		FeedsEmojiFragment.input(inputBar.inputEditText, emojicon);
	}

	@Override
	public void onCommentClicked(long tid, long uid, String userName, int type,
			int position) {
		// Taps with no user id, or from a different post, are ignored.
		if (uid <= 0 || tid != postToParam.tid)
			return;
		replyUid = uid;
		replyName = userName;
		postToParam.commentUID = uid;
        inputBar.inputEditText.setHint(TextUtils.isEmpty(replyName) ? getResources().getString(R.string.comment)
                : getResources().getString(R.string.comment_comment_hint, replyName));
		inputBar.inputEditText.requestFocus();
		showKeyboard(inputBar.inputEditText);
	}

	private void getProgressDialog() {
	}

	/**
	 * The dialog is built once and reused; each call replaces its message and positive action.
	 */
	private void showConfirmDialog(int msg, View.OnClickListener onClick) {
		if (confirmDialog == null) {
			confirmDialog = new CommonAlertDialog(this);
			confirmDialog.setTitle(R.string.main_prompt);
			confirmDialog.setCancelable(false);
			confirmDialog.setNegativeButton(getString(android.R.string.no),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
		}
		confirmDialog.setMessage(msg);
		confirmDialog.setPositiveButton(getString(android.R.string.yes),
				onClick);
		confirmDialog.show();
	}

	private void loadComments() {
		// Requests the first page. On error the list is left unchanged, and a null body clears the
		// comments.
		CircleApi.getCommentList(postToParam.tid, "", "", new ResponseCallback<RspListComment>() {

			@Override
			public void onResponse(RspListComment obj, ApiError error) {
				if (error == null) {
					if (obj != null) {
						adapter.setComments(obj.list);
						commentCount = obj.count;
						page = 1;
					} else {
						adapter.setComments(null);
					}
				}
			}
		});
	}

	private void loadMoreComments() {
		// Example with commentCount 45: page 1 gives 20 < 45, so page 2 is requested; page 2 gives
		// 40 < 45, so page 3 is requested; page 3 gives 60 ≥ 45, so the code shows a toast and
		// stops. A count of 0 stops at once.
		if (commentCount <= 0 || page * PAGE_SIZE >= commentCount) {
			showShortToast(getString(R.string.toast_text_no_data));
			// Ending the pull-to-refresh is delayed by 1000 ms on both the stop path and the
			// request path.
			refreshList.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshList.onRefreshComplete();
				}
			}, 1000);
			return ;
		}

		CircleApi.getCommentList(postToParam.tid, "", String.valueOf(page + 1), new ResponseCallback<RspListComment>() {

			@Override
			public void onResponse(RspListComment obj, ApiError error) {
				if (error == null && obj != null) {
					// page advances only on success, so a failed pull retries the same page next
					// time.
					page += 1;
					adapter.addComments(obj.list);
				}
				refreshList.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshList.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

}
