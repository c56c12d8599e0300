/*
 * Routes taps on feed items, cards, list rows and the detail operator bar to the right screen or
 * action. Each handleX method first handles the view ids special to its screen, then passes any
 * other id to handleFeedAction with a fromList flag that turns off some behaviour. Before opening
 * a detail or edit screen, the shared postParam is filled in place, so fields a branch does not
 * set keep the values of an earlier tap. Post and comment deletions both go through one lazily
 * built confirmation dialog whose message and OK listener are replaced on each use.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.network.TaskManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CommentTextView;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.event.PlainSignalOther;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.request.FeedTaskRequest;
import com.fentelin.qxkj.ui.feed.adapter.FeedDetailHolder;
import com.fentelin.qxkj.ui.feed.adapter.FeedsCardHolder;
import com.fentelin.qxkj.ui.feed.adapter.FeedsItemBinder;
import com.fentelin.qxkj.ui.feed.adapter.FeedsItemBinder.FeedsItemHolder;
import com.fentelin.qxkj.ui.user.BrowserActivity;
import com.fentelin.qxkj.ui.user.LoginGuard;
import com.fentelin.qxkj.ui.user.ShowPersonalInfoActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Besides being a highlight span, the handler is itself a click listener whose onClick only
 * dismisses the popup.
 */
public class FeedsActionHandler extends CommentTextView.HighlightClickableSpan implements View.OnClickListener {
    private Context context;

    /**
     * One instance is reused for every navigation from this handler, and its fields are
     * overwritten rather than reset. For example, handleFeedCardClick does not assign circleType,
     * so it keeps the value left by an earlier handleFeedsItemClick.
     */
    public PostToParam postParam;

    public FeedsActionHandler(Context context, PostToParam param) {
        super();
        this.context = context;
        this.postParam = param;
    }

    public void handleFeedsItemClick(FeedsItemHolder holder, View view) {
        Feeds feeds = holder.feeds;
        switch (view.getId()) {
            case R.id.tv_title:
            case R.id.layout_info:
            case R.id.feeds_container: {
                // The choice of detail screen depends on ext_circle.circle_type, so a feed without
                // ext_circle ignores the tap.
                if (feeds.ext_circle == null) {
                    return;
                }

                // from == 4: the post is still being uploaded
                if (feeds.from == 4) {
                    // A circle_type of 0 opens FeedsDetailActivity, and any other value opens
                    // CircleFeedsDetailActivity. In both cases the feed is found by its local task
                    // id, because it has no server identity yet.
                    if (feeds.ext_circle.circle_type == 0) {
                        FeedsDetailActivity.startWithTaskId(context, feeds.appLocalid);
                    } else {
                        CircleFeedsDetailActivity.startByTaskId(context, feeds.appLocalid);
                    }
                } else {
                    // Copies the server identifiers, browse count and circle name into the shared
                    // postParam, which the detail screen receives.
                    postParam.tid = feeds.tid;
                    postParam.guid = feeds.guid;
                    postParam.count = feeds.browsecount;
                    postParam.name = feeds.circle_name;
                    postParam.circleType = feeds.ext_circle.circle_type;
                    if (feeds.ext_circle.circle_type == 0) {
                        FeedsDetailActivity.startWithParam(context, postParam);
                    } else {
                        CircleFeedsDetailActivity.start(context, postParam);
                    }
                }
                break;
            }
            case R.id.user_logo:
                ShowPersonalInfoActivity.start(context, feeds.creuid, feeds.crerealname, feeds.getCircleMember().avatar);
                break;
            default:
                // Ids without a case here, such as share, delete or edit, go to the common handler
                // as a non-list tap.
                handleFeedAction(holder.feeds, view, false);
        }
    }

    public void handleFeedCardClick(FeedsCardHolder holder, View view) {
        Feeds feeds = holder.feeds;
        switch (view.getId()) {
            case R.id.tv_title:
            case R.id.layout_info:
            case R.id.feeds_container: {
                // Cards always open CircleFeedsDetailActivity whatever the circle type, and they
                // do not check ext_circle.
                if (feeds.from == 4) {
                    CircleFeedsDetailActivity.startByTaskId(context, feeds.appLocalid);
                } else {
                    postParam.tid = feeds.tid;
                    postParam.guid = feeds.guid;
                    postParam.count = feeds.browsecount;
                    postParam.name = feeds.circle_name;
                    CircleFeedsDetailActivity.start(context, postParam);
                }
                break;
            }
            case R.id.user_logo:
                ShowPersonalInfoActivity.start(context, feeds.creuid, feeds.crerealname, feeds.getCircleMember().avatar);
                break;
            default:
                handleFeedAction(holder.feeds, view, false);
        }
    }

    public void handleFeedListClick(FeedsItemBinder binder, View view) {
        Feeds feeds = binder.feeds;
        switch (view.getId()) {
            case R.id.user_logo:
                ShowPersonalInfoActivity.start(context, feeds.creuid, feeds.crerealname, feeds.getCircleMember().avatar);
                break;
            case R.id.feeds_share:
                // The share screen gets 1 as its source here, while handleFeedAction passes 0 or
                // 2.
                SocialActivity.start(context, feeds, 1);
                break;
            case R.id.feeds_delete: {
                // Each guarded action goes ahead only when LoginGuard.requireLogin returns false.
                if (!LoginGuard.requireLogin(1, context)) {
                    // The deletion itself is left to the hosting context, and only if it
                    // implements View.OnClickListener; otherwise the tap does nothing.
                    if (context instanceof View.OnClickListener) {
                        ((View.OnClickListener) context).onClick(view);
                    }
                }
            }
            break;
            case R.id.feeds_like: {
                if (!LoginGuard.requireLogin(1, context)) {
                    // The feed is changed before the server call, and the count never goes below
                    // zero. For example, ext_is_like 0 with likecount 5 becomes 1 and 6, sending
                    // action 1. Unliking with likecount 0 sets ext_is_like to 0, sends action 0
                    // and leaves the count at 0.
                    int likeAction = 1;
                    if (feeds.ext_is_like == 0) {
                        likeAction = 1;
                        feeds.ext_is_like = 1;
                        feeds.likecount++;
                    } else {
                        feeds.ext_is_like = 0;
                        likeAction = 0;
                        if (feeds.likecount > 0) {
                            feeds.likecount--;
                        }
                    }
                    // The request has no callback, so the local toggle stays as set. The host
                    // context is then told about the tap so it can redraw the row.
                    CircleApi.operateFeeds(feeds.tid, likeAction, null);
                    if (context instanceof View.OnClickListener) {
                        ((View.OnClickListener) context).onClick(view);
                    }
                }
                break;
            }
            case R.id.feeds_collect: {
                if (!LoginGuard.requireLogin(1, context)) {
                    // An uncollected feed sends action 2 and becomes collected; a collected one
                    // sends action 3 and becomes uncollected. The collect count is not touched.
                    int collectAction = 3;
                    if (feeds.ext_is_collect == 0) {
                        collectAction = 2;
                        feeds.ext_is_collect = 1;
                    } else {
                        collectAction = 3;
                        feeds.ext_is_collect = 0;
                    }
                    CircleApi.operateFeeds(feeds.tid, collectAction, null);
                    if (context instanceof View.OnClickListener) {
                        ((View.OnClickListener) context).onClick(view);
                    }
                }
                break;
            }

            default:
                // Passing true stops handleFeedAction from opening the detail screen or reporting
                // a browse.
                handleFeedAction(binder.feeds, view, true);
        }
    }

    public void handleFeedOperatorClick(FeedDetailHolder holder, View view) {
        Feeds feeds = holder.feeds;
        switch (view.getId()) {
            case R.id.feeds_operator:
                if (!LoginGuard.requireLogin(1, context)) {
                    if (feeds.from == 4) {
                        XLTToast.makeText(context, R.string.feeds_ban_uploading).show();
                        return;
                    }
                    // Measures how far the tapped view sits below the holder's operatorView on
                    // screen. For example, a tap view at y=820 and an operatorView at y=700 give
                    // offsetY 120, which goes to the comment screen as param.height.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int[] recLoc = new int[2];
                    holder.holder.operatorView.getLocationOnScreen(recLoc);
                    offsetY = location[1] - recLoc[1];
                    // A fresh PostToParam is used here, so the comment screen never sees fields
                    // left in the shared postParam.
                    PostToParam param = new PostToParam();
                    param.circleId = feeds.circle_id;
                    param.tid = feeds.tid;
                    param.guid = feeds.guid;
                    param.name = null;
                    param.height = offsetY;
                    FeedsCommentActivity.start(context, param);
                }
                break;
            case R.id.feeds_delete:
                if (!LoginGuard.requireLogin(1, context)) {
                    if (context instanceof View.OnClickListener) {
                        ((View.OnClickListener) context).onClick(view);
                    }
                }
                break;
            default:
                // The holder's detailMode becomes the fromList flag.
                handleFeedAction(holder.feeds, view, holder.detailMode);
        }
    }

    /**
     * Common actions for every feed view. When fromList is true, the handler does not open the
     * detail screen for container or info taps, does not report browses, and marks shares with
     * source 2 instead of 0.
     */
    public void handleFeedAction(Feeds feeds, View view, boolean fromList) {
        int id = view.getId();
        if (id == R.id.feeds_container || id == R.id.layout_info) {
            if (!fromList) {
                if (feeds.from == 4) {
                    FeedsDetailActivity.startWithTaskId(context, feeds.appLocalid);
                } else {
                    postParam.tid = feeds.tid;
                    postParam.guid = feeds.guid;
                    postParam.count = feeds.browsecount;
                    FeedsDetailActivity.startWithParam(context, postParam);
                }
            }
        } else if (id == R.id.feeds_delete) {
            if (!LoginGuard.requireLogin(1, context)) {
                // canOperateFeeds is asked with 1 for delete and with 2 for edit. When it refuses,
                // a toast is shown and no dialog opens.
                if (CircleApi.canOperateFeeds(feeds, 1)) {
                    // The feed's fields are copied into finals so the anonymous listener can use
                    // them. The confirm action works on these copies, whatever happens to the feed
                    // object later.
                    final long appLocalId = feeds.appLocalid;
                    final int from = feeds.from;
                    final String guid = feeds.guid;
                    final long tid = feeds.tid;
                    final long circleId = feeds.circle_id;
                    showConfirmDialog(R.string.alter_post_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (from == 4) {
                                // still uploading: cancel the local task instead of deleting on the server
                                FeedTaskRequest task = (FeedTaskRequest) TaskManager.getTask(appLocalId);
                                if (task != null) {
                                    task.updateStatus(4, "");
                                }
                            } else {
                                CircleApi.deleteFeeds(circleId, guid, tid, null);
                            }
                            // The shared dialog closes only after the cancel or delete call has
                            // been made.
                            deleteDialog.dismiss();
                        }
                    });
                } else {
                    XLTToast.makeText(context, R.string.feeds_ban_delete).show();
                }
            }

        } else if (id == R.id.feeds_edit) {
            // Editing needs login, a finished upload (from other than 4), and permission from
            // canOperateFeeds.
            if (!LoginGuard.requireLogin(1, context)) {
                if (feeds.from == 4) {
                    XLTToast.makeText(context, R.string.feeds_ban_uploading).show();
                } else {
                    if (CircleApi.canOperateFeeds(feeds, 2)) {
                        postParam.tid = feeds.tid;
                        postParam.guid = feeds.guid;
                        FeedsPostActivity.launch(context, postParam);
                    } else {
                        XLTToast.makeText(context, R.string.feeds_ban_delete).show();
                    }
                }
            }

        } else if (id == R.id.feeds_operator) {

        } else if (id == R.id.feeds_send_failed_view) {
            if (!LoginGuard.requireLogin(1, context)) {
                // A post whose send failed is passed back to CircleApi for resending, after the
                // login check.
                CircleApi.resendFeeds(feeds);
            }

        } else if (id == R.id.feeds_gift) {
            if (feeds.from == 4) {
            }
        } else if (id == R.id.item_gift_list) {

        } else if (id == R.id.feeds_share) {
            // Tells the share screen where it was opened from: 2 from a list, 0 otherwise.
            int from = fromList ? 2 : 0;
            SocialActivity.start(context, feeds, from);
        } else if (id == R.id.user_logo) {
            // The name shown is crerealname, unless both gxname and baobaorealname are non-empty.
            // In that case they are joined: baobaorealname "A" and gxname "B" give "AB".
            String realName = feeds.crerealname;
            String gxname = "";
            if (!TextUtils.isEmpty(feeds.gxname)) {
                gxname = feeds.gxname;
            }

            if (!TextUtils.isEmpty(gxname) && !TextUtils.isEmpty(feeds.baobaorealname)) {
                realName = String.format("%s%s", feeds.baobaorealname, gxname);
            }
            ShowPersonalInfoActivity.start(context, feeds.creuid, realName, feeds.getCircleMember().avatar);
        } else if (id == R.id.feeds_browser) {
            // Only feeds with a positive tid open the browser list. A browse is reported to the
            // server only for taps outside a list.
            if (feeds.tid > 0) {
                if (!fromList) {
                    CircleApi.reportFeedsBrowse(feeds.tid);
                }
                BrowserActivity.start(context, feeds.tid);
            }

        } else if (id == R.id.photo_time_container) {
            // Sends an empty PlainSignalOther on the default EventBus, so any subscribers react to
            // the photo time tap.
            PlainSignalOther signal = new PlainSignalOther();
            EventBus.getDefault().post(signal);
        }
    }

    public void deleteComment(final CommentInfo comment) {
        // A comment_id of zero or less means the comment has no server id yet, so it cannot be
        // deleted and a toast is shown instead.
        if (comment.comment_id <= 0) {
            XLTToast.makeText(context, R.string.comment_uploading).show();
        } else {
            showConfirmDialog(R.string.alter_comment_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleApi.deleteComment(comment, null);
                    deleteDialog.dismiss();
                }
            });
        }
    }

    public String tagText;

    @Override
    public void onClick(View v) {
        // The popup may never have been created, hence the null check.
        if (popup != null) {
            popup.dismiss();
        }
        v.getId();
    }

    private PopupWindow popup;
    /**
     * Created on the first showConfirmDialog call and then reused for both post and comment
     * deletions.
     */
    private CommonAlertDialog deleteDialog;
    private int menuTop;
    private int menuHeight;
    /**
     * Scratch value written by the operator click, then copied into the comment screen's
     * param.height.
     */
    private int offsetY;
    private View anchorView;
    private long circleRef;
    private long appLocalId;
    private long guidCount;

    /**
     * The dialog is built once with its title, no back-button cancel and a No button that just
     * dismisses. On every call the message and Yes listener are replaced, so the last caller's
     * action is the one that runs. Each OK listener must dismiss the dialog itself.
     */
    private void showConfirmDialog(int alterRes, View.OnClickListener okListener) {
        if (deleteDialog == null) {
            deleteDialog = new CommonAlertDialog(context);
            deleteDialog.setTitle(R.string.main_prompt);
            deleteDialog.setCancelable(false);
            deleteDialog.setNegativeButton(context.getString(android.R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        deleteDialog.setMessage(alterRes);
        deleteDialog.setPositiveButton(context.getString(android.R.string.yes), okListener);
        deleteDialog.show();
    }
}
