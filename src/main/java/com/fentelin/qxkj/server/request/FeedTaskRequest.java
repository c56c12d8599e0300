/*
 * Runs a feed post as a queue task whose feed travels as JSON through getContent and setContent.
 * The task id is mirrored into the feed, and status and message are mirrored into the public
 * fields that FeedsEvent reads. execute uploads attachments one at a time before posting the feed.
 * Uploads block in syncPut and poll TaskManager for cancellation, so a cancel made on the stored
 * copy of the task stops them; failures go to retryOrFail.
 */
package com.fentelin.qxkj.server.request;

import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.server.QiniuUploadHandler;
import com.fentelin.qxkj.base.dao.model.TaskBean;
import com.fentelin.qxkj.base.server.network.TaskBase;
import com.fentelin.qxkj.base.server.network.TaskManager;
import com.fentelin.qxkj.event.FeedsEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.server.bean.feed.RspPostFeeds;
import com.fentelin.qxkj.util.CacheManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Posts a feed from the task queue: uploads its local pictures or video (and the video's cover)
 * to Qiniu, then posts the feed. The feed is the task's content; every status change is told
 * through FeedsEvent.
 */
public class FeedTaskRequest extends TaskBase {

    public Feeds feeds;
    public Long localId;
    /** The same as status and message, as FeedsEvent reads them. */
    public int taskStatus;
    public String taskMessage;

    public FeedTaskRequest() {
    }

    public FeedTaskRequest(Feeds feeds) {
        super(0);
        type = FeedTaskRequest.class.getName();
        this.feeds = feeds;
        // id is available once super(0) has run, and both localId and the feed's appLocalid take
        // that value.
        localId = id;
        feeds.appLocalid = id;
        feeds.from = 4;
        taskStatus = status;
    }

    @Override
    public void applyBean(TaskBean bean) {
        super.applyBean(bean);
        localId = id;
        taskStatus = status;
        taskMessage = message;
        // feeds must be non-null by the end of super.applyBean, or this line throws
        // NullPointerException.
        feeds.appLocalid = id;
    }

    @Override
    public void setContent(String content) {
        // Replaces feeds with a newly parsed object, so references to the previous feed no longer
        // follow this task.
        feeds = gson.fromJson(content, Feeds.class);
    }

    @Override
    public String getContent() {
        return gson.toJson(feeds);
    }

    @Override
    public void updateStatus(int status, String msg) {
        super.updateStatus(status, msg);
        taskStatus = status;
        taskMessage = msg;
        // The event carries this task itself, so receivers read taskStatus and taskMessage after
        // they were updated above.
        EventBus.getDefault().post(new FeedsEvent(this));
    }

    /** Cancelled (or removed) through another copy of this task. */
    private boolean isCancelled() {
        // Looks up the queue's copy by id rather than reading this object's status, so a cancel
        // applied to that copy is seen here; a removed task also counts as cancelled.
        TaskBase stored = TaskManager.getTask(id);
        return stored == null || stored.status == STATUS_CANCELLED;
    }

    @Override
    public void execute() {
        super.execute();
        taskStatus = status;
        // Announces the start before any upload begins.
        EventBus.getDefault().post(new FeedsEvent(this));
        if (feeds.attachinfo != null) {
            for (MediaBean media : feeds.attachinfo) {
                if (media.isLocal()) {
                    // Media still marked ADDR_LOCAL uploads filepath; any other local media
                    // uploads orgpath.
                    String key = upload(media.remote == MediaBean.ADDR_LOCAL ? media.filepath : media.orgpath);
                    if (key == null) {
                        // A null key means upload already retried or failed the task, or the
                        // upload was cancelled. Either way this run stops without posting.
                        return;
                    }
                    // The new remote address is written into feeds at once, so getContent and the
                    // later post carry it from here on.
                    media.remote = MediaBean.ADDR_QINIU;
                    media.filepath = MediaBean.genQNFullUrl(key);
                }
                // Covers already on Qiniu are skipped. setCover keeps the cover's width and height
                // and replaces only its address.
                if (media.videoCover != null && media.videoCover.remote != MediaBean.ADDR_QINIU) {
                    String key = upload(media.videoCover.orgpath);
                    if (key == null) {
                        return;
                    }
                    media.setCover(MediaBean.genQNFullUrl(key), media.videoCover.width, media.videoCover.height);
                }
                // Runs after every attachment, whether or not anything was uploaded, and is
                // followed by an event, so listeners see progress item by item.
                notifyServer();
                EventBus.getDefault().post(new FeedsEvent(this));
            }
        }
        // Checked again here because otherwise a cancel is only noticed inside syncPut; one that
        // comes after the last upload would still let the feed be posted.
        if (isCancelled()) {
            return;
        }
        // The body is the whole feed as JSON, by now with remote addresses; the answer arrives in
        // the callback.
        GsonManager.getInstance().post(CircleApi.URL_POST_FEEDS, RspPostFeeds.class, new DataCallback<RspPostFeeds>() {
            @Override
            public void onResponse(RspPostFeeds rsp, ApiError error) {
                if (error != null) {
                    retryOrFail(error);
                } else {
                    // tid and guid are stored in feeds before updateStatus, so the success event
                    // already carries them.
                    feeds.tid = rsp.tid;
                    feeds.guid = rsp.guid;
                    updateStatus(STATUS_SUCCESS, "");
                }
            }
        }, gson.toJson(feeds));
    }

    /**
     * Uploads one file and answers its key; on failure the task is retried or failed and null is
     * answered.
     */
    private String upload(String path) {
        // Passes no extra params, no mime type and no CRC check; only the progress handler and the
        // cancellation signal are set.
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // percent runs from 0 to 1 and is truncated to an int, so 0.457 becomes 45.
                CacheManager.getInstance().setQnUpProgress((int) (percent * 100));
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Delegates to the outer check. Returning true makes syncPut stop and answer a
                // cancelled ResponseInfo.
                return FeedTaskRequest.this.isCancelled();
            }
        });
        // Blocks the calling thread until the upload ends or is cancelled. With a null key the
        // service decides the stored name, which is read back from the response.
        ResponseInfo info = QiniuUploadHandler.getUploadManager().syncPut(new File(path), null,
                AccountManager.getQnToken(), options);
        if (info.isOK() && info.response != null) {
            // optString answers an empty string, not null, when the response has no key.
            return info.response.optString("key");
        }
        // A cancelled upload is neither retried nor failed, so the task keeps whatever status it
        // already has.
        if (!info.isCancelled()) {
            // A broken network maps to 502 and any other failure to 500, with the SDK's error text
            // as the message.
            retryOrFail(new ApiError(info.isNetworkBroken() ? 502 : 500, info.error));
        }
        return null;
    }
}
