/*
 * Shows one circle post with its comments and a comment box, either fetched from the server by
 * post id or taken from a local publish task that is still pending. onCreate picks the mode from
 * the launch extras: a post id above zero calls loadFeeds, which builds the adapter and then calls
 * loadComments, while a task id goes to loadTask. EventBus events then update the screen, for
 * example swapping a finished task for the server post. The comment box posts through postToParam,
 * whose commentUID onCommentClick sets for replies and keyboard hiding clears again.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.fentelin.qxkj.ui.feed.adapter.FeedDetailAdapter;
import com.fentelin.qxkj.ui.user.LoginGuard;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 圈子帖子详情页
 */
public class CircleFeedsDetailActivity extends BaseCompatActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, FeedsEmojiFragment.OnReplyListener,
        FeedDetailAdapter.CommentClickListener {

    /**
     * Used only by loadMoreComments to work out whether another page remains; the comment requests
     * here do not send it.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Opens the post with the keyboard hidden; onCreate reads the same "key_post_to" extra.
     */
    public static void start(Context context, PostToParam param) {
        Intent intent = new Intent(context, CircleFeedsDetailActivity.class);
        intent.putExtra("key_post_to", param);
        context.startActivity(intent);
    }

    /**
     * Same as start, but "is_comment" makes onCreate show the keyboard at once so the user can
     * type a comment.
     */
    public static void startForComment(Context context, PostToParam param) {
        Intent intent = new Intent(context, CircleFeedsDetailActivity.class);
        intent.putExtra("key_post_to", param);
        intent.putExtra("is_comment", true);
        context.startActivity(intent);
    }

    /**
     * Opens a local publish task rather than a server post; postToParam falls back to tid 0, so
     * onCreate takes the loadTask path.
     */
    public static void startByTaskId(Context context, long taskID) {
        Intent intent = new Intent(context, CircleFeedsDetailActivity.class);
        intent.putExtra("task_id", taskID);
        context.startActivity(intent);
    }

    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private FeedDetailAdapter adapter;
    private EmojiInputPanel commentPanel;

    /**
     * Post being shown; onClick ignores every click while it is null, and loadFeeds clears it
     * before each fetch.
     */
    private Feeds feeds;
    private View footerView;
    /**
     * Set only in task mode; onEventMainThread matches incoming FeedsEvents to it by local id and
     * drops it once the post is published.
     */
    private FeedTaskRequest publishTask;
    private CommonAlertDialog alertDialog;
    private PostToParam postToParam;
    /**
     * Last comment page loaded, starting at 1; loadComments resets it and loadMoreComments raises
     * it after each successful extra page.
     */
    private int pageIndex = 1;
    /**
     * Total comment count reported with the first page; zero makes loadMoreComments refuse to load
     * more.
     */
    private int commentTotal = 0;
    private String replyToName;
    private View placeholderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_feeds_detail);

        // No stored post and no task id means there is nothing to show, so the check at the end of
        // this block closes the screen.
        boolean isComment = false;
        Intent intent = getIntent();
        if (intent != null) {
            postToParam = intent.getParcelableExtra("key_post_to");
        }
        // Fallback with tid 0 so later reads of postToParam.tid don't need null checks; with no
        // task id either, the check below closes the screen.
        if (postToParam == null) {
            postToParam = new PostToParam(0, 0l, "");
        }
        Long taskId = getIntent().getLongExtra("task_id", 0);
        isComment = getIntent().getBooleanExtra("is_comment", false);

        if (postToParam.tid == 0 && taskId == 0) {
            XLTToast.makeText(LsgApplication.getContext(), R.string.feeds_deleted).show();
            finish();
            return;
        }

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = pullRefreshList.getRefreshableView();
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMoreComments();
            }
        });
        // Pauses image loading while the list is flung and resumes it when scrolling stops.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // An empty footer at least 400 px tall keeps space at the bottom of the list, so the last
        // comments are not stuck to the comment bar.
        LinearLayout loading;
        loading = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        loading.setLayoutParams(params);
        loading.setGravity(Gravity.CENTER);
        loading.setMinimumHeight(400);
        listView.addFooterView(loading);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        View rootView = (View) findViewById(R.id.root);
        commentPanel = new EmojiInputPanel(rootView);
        commentPanel.setPanelListener(new EmojiInputPanel.OnKeyboardHiddenListener() {

            @Override
            public void onKeyboardHidden() {
                // The reply name, target and hint are reset here, so the next comment is top-level.
                replyToName = null;
                postToParam.commentUID = 0;
                commentPanel.postHideEmojiPanel();
                commentPanel.inputEditText.setHint(getResources().getString(R.string.comment));
            }
        });
        // The is_comment extra from startForComment keeps the soft keyboard visible; in both cases
        // the window resizes around it.
        if (isComment) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            commentPanel.showKeyboard();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (postToParam.tid > 0) {
                commentPanel.postHideEmojiPanel();
            } else {
                commentPanel.closeEmojiContainer();
            }
        }
        findViewById(R.id.comment).setOnClickListener(this);
        ResizeRelativeLayout chatPanel = (ResizeRelativeLayout) rootView.findViewById(R.id.chat_resize_panel);
        chatPanel.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {

                    @Override
                    public void OnResizeRelative(int w, int h, int oldw, int oldh) {

                    }
                });

        // Server posts can pull up for more comments; a local task has no server comments, so
        // pulling is turned off.
        if (postToParam.tid > 0) {
            loadFeeds(postToParam.guid, postToParam.tid);
            pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            loadTask(taskId);
        }

        // Registered last, after the adapter path has started; onDestroy unregisters, so events
        // never reach a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedsEvent event) {
        if (publishTask != null && event != null
                && event.feeds != null
                && publishTask.localId.longValue() == event.feeds.appLocalid) {
            Feeds aFeed = event.feeds;
            if (aFeed.taskStatus == 5) {
                // 帖子发送成功切换成正常的 Feeds, 并获取帖子详情及其评论
                publishTask = null;
                loadFeeds(aFeed.guid, aFeed.tid);
            } else if (aFeed.taskStatus == 4) {
                // 帖子被删除,关闭页面
                finish();
            } else {
                feeds = aFeed;
                postToParam.setPostToParam(feeds);
                adapter = new FeedDetailAdapter(this, postToParam);
                adapter.setListener(this);
                listView.setAdapter(adapter);
                adapter.setFeeds(feeds);
            }
        } else if (feeds != null && event != null && event.feeds != null
                && !TextUtils.isEmpty(feeds.guid)
                && feeds.guid.equals(event.feeds.guid)) {
            // The post being shown now has a local task, so the screen switches to task mode and
            // shows that task.
            loadTask(event.feeds.appLocalid);
        }
    }

    /** A comment sent from the comment sheet on this feed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommentEvent event) {
        // Counts and adds the comment only when it belongs to this post's tid.
        if (feeds != null && feeds.tid == event.comment.tid) {
            feeds.commentcount++;
            adapter.addComment(event.comment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeRangeEvent event) {
        if (feeds == null) {
            return;
        }
        if (feeds.commentcount > 0) {
            feeds.commentcount--;
            adapter.notifyDataSetChanged();
        }
        if(adapter.getCount() == 1) {

        }
    }

    /**
     * Looks up the pending publish task by id and shows its post data; a missing task or a task
     * without post data closes the screen. The task's status and message are copied onto the post,
     * and from = 4 marks it as local, which onClick later checks to cancel the task instead of
     * deleting on the server.
     */
    public void loadTask(long taskId) {
        publishTask = (FeedTaskRequest) TaskManager.getTask(taskId);
        if (publishTask == null) {
            XLTToast.makeText(LsgApplication.getContext(), R.string.task_deleted).show();
            finish();
        } else {
            feeds = publishTask.feeds;
            if (feeds == null) {
                finish();
            } else {
                feeds.taskStatus = publishTask.status;
                feeds.taskMessage = publishTask.message;
                feeds.from = 4;
                postToParam.setPostToParam(feeds);
                adapter = new FeedDetailAdapter(this, postToParam);
                adapter.setListener(this);
                listView.setAdapter(adapter);
                adapter.setFeeds(feeds);
            }
        }
    }

    /**
     * Clearing feeds first lets the callback below accept this response, because it fills the
     * screen only while feeds is still null. A reply with no error but an empty guid is taken as a
     * deleted post. An error closes the screen only if no post was loaded before.
     */
    public void loadFeeds(final String guid, long tid) {
        feeds = null;
        showProgress(R.string.main_loading);
        CircleApi.getFeedsDetail(tid, guid,
                new ResponseCallback<Feeds>() {
                    public void onResponse(final Feeds feeds, ApiError error) {
                        dismissProgress();
                        if (error == null && feeds != null && TextUtils.isEmpty(feeds.guid)) {
                            XLTToast.makeText(CircleFeedsDetailActivity.this, R.string.feeds_deleted).show();
                            finish();
                            return;
                        }
                        if (feeds != null && feeds.tid > 0 && CircleFeedsDetailActivity.this.feeds == null) {
                            CircleFeedsDetailActivity.this.feeds = feeds;
                            postToParam.setPostToParam(feeds);
                            // The adapter gets postToParam.clone() instead of the shared object,
                            // so changing commentUID or tid on the activity's copy later does not
                            // change the adapter's copy. loadTask and the FeedsEvent path pass the
                            // shared instance.
                            adapter = new FeedDetailAdapter(CircleFeedsDetailActivity.this, postToParam.clone());
                            adapter.setListener(CircleFeedsDetailActivity.this);
                            listView.setAdapter(adapter);
                            adapter.setFeeds(feeds);
                            // Comments are fetched only after the post arrives, because
                            // loadComments uses postToParam.tid, which setPostToParam has just
                            // filled in.
                            loadComments();
                            if (CircleFeedsDetailActivity.this.feeds.browsecount > postToParam.count) {
                            }
                        } else if (error != null && CircleFeedsDetailActivity.this.feeds == null) {
                            showShortToast(error.getErrorMessage());
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel; a second one leaves the screen.
        if (commentPanel != null && commentPanel.isEmojiPanelShowing()) {
            commentPanel.postHideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar back button hides the keyboard first so it does not stay up over the screen that
     * comes next.
     */
    @Override
    protected void onNavigationBack() {
        if (commentPanel != null) {
            hideKeyboard(commentPanel.inputEditText);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (feeds == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.feeds_edit:
                // Each action below runs only when LoginGuard.requireLogin returns false; the
                // first argument differs between actions (1 here, 0 for delete).
                if (!LoginGuard.requireLogin(1, this)) {
                    // The editor needs the current tid and guid, so they are copied onto the
                    // shared postToParam before launch.
                    postToParam.tid = feeds.tid;
                    postToParam.guid = feeds.guid;
                    FeedsPostActivity.launch(this, postToParam);
                }
                break;
            case R.id.feeds_delete:
                if (!LoginGuard.requireLogin(0, this)) {
                    showConfirmDialog(feeds.from == 4 ? R.string.alter_post_cancel
                                    : R.string.alter_post_delete,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // A local task (from == 4) is cancelled by setting its status
                                    // to 4. A server post is deleted through the API with no
                                    // callback. Either way the screen closes at once without
                                    // waiting for a result.
                                    if (feeds.from == 4) {
                                        if (publishTask != null) {
                                            publishTask.updateStatus(4, "");
                                        }
                                    } else {
                                        CircleApi.deleteFeeds(feeds.circle_id,
                                                feeds.guid, feeds.tid, null);
                                    }
                                    finish();
                                }
                            });
                }
                break;
            case R.id.feeds_like:
            case R.id.feeds_collect:
                // Like and collect only redraw the list here; the adapter rows show the new state.
                adapter.notifyDataSetChanged();
                break;
            case R.id.comment:
                if (!LoginGuard.requireLogin(1, this)) {
                    String input = commentPanel.inputEditText.getText().toString();
                    // Input made only of whitespace is ignored and nothing is sent.
                    if (input.trim().length() == 0) {
                        return;
                    }
                    showProgress(R.string.commenting);
                    // commentUID is 0 for a comment on the post itself, or the comment id set by
                    // onCommentClick when replying to a comment.
                    CircleApi.postComment(new CommentInfo(
                                    postToParam.tid, postToParam.commentUID, input),
                            new ResponseCallback<CommentInfo>() {
                                public void onResponse(CommentInfo response, ApiError error) {
                                    dismissProgress();
                                    if (error == null) {
                                        // On success the reply target and the text box are reset,
                                        // so the next comment is top-level. On error the typed
                                        // text stays for a retry.
                                        postToParam.commentUID = 0;
                                        commentPanel.inputEditText.setText("");
                                        hideKeyboard(commentPanel.inputEditText);
                                        commentPanel.postHideEmojiPanel();
                                        adapter.addComment(response);
                                        feeds.commentcount++;
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        showShortToast(error.getErrorMessage());
                                    }
                                }
                            });
                }
                break;
            case R.id.empty_action:
                // Opens the keyboard only for posts whose from is 0, so local tasks (from 4) don't
                // get a comment prompt here.
                if (feeds != null && feeds.from == 0) {
                    commentPanel.inputEditText.requestFocus();
                    showKeyboard(commentPanel.inputEditText);
                }
                break;
            case R.id.btn_reload:
                // Reloads the first comment page and resets the page count.
                loadComments();
                break;
            default:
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
        FeedsEmojiFragment.backspace(commentPanel.inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(commentPanel.inputEditText, emojicon);
    }

    /**
     * Builds the dialog once and reuses it. Each call only replaces the message and the positive
     * listener, so the last caller's action is the one that runs. It cannot be cancelled, so only
     * the two buttons close it, and "no" only dismisses it.
     */
    private void showConfirmDialog(int message, View.OnClickListener listener) {
        if (alertDialog == null) {
            alertDialog = new CommonAlertDialog(this);
            alertDialog.setTitle(R.string.main_prompt);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(
                    getString(android.R.string.no),
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
        }
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(
                getString(android.R.string.yes), listener);
        alertDialog.show();
    }

    @Override
    public void onCommentClick(long tid, long cid, String nickName, int position, int from) {
        if (cid <= 0 || tid != postToParam.tid) {
            return;
        }
        replyToName = nickName;
        postToParam.commentUID = cid;
        commentPanel.inputEditText.setHint(TextUtils.isEmpty(replyToName) ? getResources().getString(R.string
                .comment) : getResources().getString(R.string.comment_comment_hint, replyToName));
        commentPanel.inputEditText.requestFocus();
        showKeyboard(commentPanel.inputEditText);
    }

    /**
     * Loads the first comment page (empty page argument) and replaces the list. It takes the total
     * and resets pageIndex to 1. A null response with no error empties the list, and an error
     * leaves the list as it was.
     */
    private void loadComments() {
        CircleApi.getCommentList(postToParam.tid, "", "", new ResponseCallback<RspListComment>() {
            @Override
            public void onResponse(RspListComment response, ApiError error) {
                if (error == null) {
                    if (response != null) {
                        adapter.refreshComments(response.list);
                        commentTotal = response.count;
                        pageIndex = 1;
                    } else {
                        adapter.refreshComments(null);
                    }
                }
            }
        });
    }

    private void loadMoreComments() {
        // Example: with 45 comments, pageIndex 2 covers 40, so page 3 is requested. At pageIndex
        // 3, 60 >= 45 stops the load and shows the no-data toast.
        if (commentTotal <= 0 || (pageIndex * PAGE_SIZE) >= commentTotal) {
            showShortToast(getString(R.string.toast_text_no_data));
            // The refresh spinner is closed after a 1000 ms delay on this path and on the response
            // path.
            pullRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshList.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        CircleApi.getCommentList(postToParam.tid, "", String.valueOf(pageIndex + 1), new ResponseCallback<RspListComment>() {
            @Override
            public void onResponse(RspListComment response, ApiError error) {
                // pageIndex only goes up on success, so after an error the next pull asks for the
                // same page again.
                if (error == null) {
                    if (response != null ) {
                        pageIndex++;
                        adapter.addComments(response.list);
                    }
                }
                pullRefreshList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshList.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }
}
