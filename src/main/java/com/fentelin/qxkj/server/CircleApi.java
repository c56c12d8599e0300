/*
 * Static request helpers for the circle, feed and comment endpoints. Most build a JsonObject with
 * json and put, then go through post, which serializes the body, sends it with GsonManager and
 * forwards the parsed result to the caller's callback. The delete helpers post an EventBus event
 * on success before calling back. Feed posting uses the task queue rather than post: postFeed
 * fills in the author from AccountManager and submits a FeedTaskRequest, and resendFeeds and
 * getFeedsTasks work on the tasks TaskManager keeps.
 */
package com.fentelin.qxkj.server;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.server.QiniuUploadHandler;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.server.network.TaskBase;
import com.fentelin.qxkj.base.server.network.TaskManager;
import com.fentelin.qxkj.event.FeedsEvent;
import com.fentelin.qxkj.event.NamedTimeEvent;
import com.fentelin.qxkj.event.TimeRangeEvent;
import com.fentelin.qxkj.server.bean.feed.CircleInfo;
import com.fentelin.qxkj.server.bean.feed.CircleList;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.InviteData;
import com.fentelin.qxkj.server.bean.feed.ReqFeedsList;
import com.fentelin.qxkj.server.bean.feed.ReqSocialCircle;
import com.fentelin.qxkj.server.bean.feed.RspAttentionRecord;
import com.fentelin.qxkj.server.bean.feed.RspCircleList;
import com.fentelin.qxkj.server.bean.feed.RspCircleRank;
import com.fentelin.qxkj.server.bean.feed.RspCollectFeeds;
import com.fentelin.qxkj.server.bean.feed.RspFeedsList;
import com.fentelin.qxkj.server.bean.feed.RspListComment;
import com.fentelin.qxkj.server.bean.feed.RspMineCircle;
import com.fentelin.qxkj.server.bean.school.RspListSearchHot;
import com.fentelin.qxkj.server.request.FeedTaskRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.LinkedList;

/**
 * Circles, their feeds and comments, following and posting. Requests go through GsonManager;
 * callbacks may be null where callers pass null. A feed is posted through the task queue
 * (FeedTaskRequest), which uploads its media to Qiniu first.
 */
public class CircleApi {

    /**
     * Request paths handed to GsonManager.post; each one carries its module, action and cmdcode in
     * the query string.
     */
    private static final String URL_MINE_CIRCLES = "circle.php?mod=circle&ac=getmycircles&cmdcode=19";
    private static final String URL_CIRCLES_BY_TYPE = "circle.php?mod=circle&ac=getcirclesbytype&cmdcode=21";
    private static final String URL_CIRCLE_INFO = "circle.php?mod=circle&ac=getcircleinfo&cmdcode=24";
    private static final String URL_CIRCLE_RANK = "circle.php?mod=circle&ac=getcirclerank&cmdcode=25";
    private static final String URL_UPDATE_CIRCLE = "circle.php?mod=circle&ac=updatecircle&cmdcode=26";
    private static final String URL_MEMBERS = "circle.php?mod=member&ac=getmembers&cmdcode=27";
    private static final String URL_ATTENTION = "circle.php?mod=member&ac=attention&cmdcode=28";
    private static final String URL_ATTENTION_BY_CODE = "circle.php?mod=member&ac=attentionbycode&cmdcode=29";
    private static final String URL_ATTENTION_RECORDS = "circle.php?mod=member&ac=getattentionrecords&cmdcode=30";
    private static final String URL_ATTENTION_STATUS = "circle.php?mod=member&ac=updateattentionstatus&cmdcode=31";
    private static final String URL_INVITE_CODE = "circle.php?mod=member&ac=getinvitecode&cmdcode=33";
    private static final String URL_FEEDS_DETAIL = "topic.php?mod=gettopic&cmdcode=75";
    private static final String URL_DELETE_FEEDS = "topic.php?mod=deletetopic&cmdcode=77";
    private static final String URL_OPERATE_FEEDS = "topic.php?mod=operatetopic&cmdcode=78";
    private static final String URL_BROWSE = "topic.php?mod=browsetopic&cmdcode=79";
    private static final String URL_HOT_SEARCH = "topic.php?mod=hotsearch&cmdcode=89";
    /**
     * Public, unlike the other paths, so code outside this class can refer to it.
     */
    public static final String URL_POST_FEEDS = "topic.php?mod=addtopic&cmdcode=73";

    private static <T> void post(String url, Object body, Class<T> clazz, final ResponseCallback<T> callback) {
        // A JsonObject body is sent as its own text. Any other object, such as a request bean, is
        // serialized with the shared Gson.
        String json = body instanceof JsonObject ? body.toString() : GsonManager.getInstance().getGson().toJson(body);
        // The wrapper lets callers pass a null callback, in which case the result is dropped.
        GsonManager.getInstance().post(url, clazz, new DataCallback<T>() {
            @Override
            public void onResponse(T data, ApiError error) {
                if (callback != null) {
                    callback.onResponse(data, error);
                }
            }
        }, json);
    }

    /**
     * Starts a one-property object. Because put skips empty values, json("guid", "") gives {}.
     */
    private static JsonObject json(String key, Object value) {
        JsonObject o = new JsonObject();
        return put(o, key, value);
    }

    /**
     * Numbers and booleans are always added, so 0 and -1 are sent as given. Any other value is
     * added as a string only when it is non-null and non-empty; otherwise the key is left out.
     * Returns the same object so that calls can nest.
     */
    private static JsonObject put(JsonObject o, String key, Object value) {
        if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else if (value != null && !TextUtils.isEmpty(value.toString())) {
            o.addProperty(key, value.toString());
        }
        return o;
    }

    private static long myUid() {
        // Read from AccountManager on every call, so it follows whoever is signed in.
        return AccountManager.getUserInfo2().uid;
    }

    /*---------------------------- circles ----------------------------*/

    /** The circles a user follows (uid 0: me), of one type (-1: all). */
    public static void getMineCircles(long uid, int circleType, ResponseCallback<RspMineCircle> callback) {
        // For example, uid 0 and type -1 give the body {"uid":0,"circle_type":-1}.
        post(URL_MINE_CIRCLES, put(json("uid", uid), "circle_type", circleType), RspMineCircle.class, callback);
    }

    public static void getCirclesByType(int circleType, ResponseCallback<RspMineCircle> callback) {
        post(URL_CIRCLES_BY_TYPE, json("circle_type", circleType), RspMineCircle.class, callback);
    }

    /** The members of a circle. */
    public static void getMineCircle(long circleId, String orderBy, String pager, ResponseCallback<RspMineCircle> callback) {
        // orderBy and pager are left out of the body when null or empty.
        JsonObject o = json("circle_id", circleId);
        put(o, "query_orderby", orderBy);
        post(URL_MEMBERS, put(o, "query_pager", pager), RspMineCircle.class, callback);
    }

    public static void getCircleList(CircleList request, ResponseCallback<RspCircleList> callback) {
        post(CircleList.URL_GET_CIRCLE_LIST, request, RspCircleList.class, callback);
    }

    public static void getCircleInfo(long circleId, ResponseCallback<CircleInfo> callback) {
        post(URL_CIRCLE_INFO, json("circle_id", circleId), CircleInfo.class, callback);
    }

    public static void getCircleRank(long circleId, String pager, ResponseCallback<RspCircleRank> callback) {
        post(URL_CIRCLE_RANK, put(json("circle_id", circleId), "query_pager", pager), RspCircleRank.class, callback);
    }

    public static void updateCircleInfo(long circleId, String description, String photoUrl, String background,
                                        ResponseCallback<ObjectCode> callback) {
        // Text fields left null or empty are omitted, while circle_id is always sent.
        JsonObject o = put(json("circle_id", circleId), "description", description);
        put(o, "circle_photo", photoUrl);
        post(URL_UPDATE_CIRCLE, put(o, "circle_bg", background), ObjectCode.class, callback);
    }

    public static void uploadImage(String path, QiniuUploadHandler handler) {
        // Uploads the file through Qiniu's UploadManager with the account's upload token, and the
        // outcome arrives at handler.
        QiniuUploadHandler.getUploadManager().put(new File(path), null, AccountManager.getQnToken(), handler, null);
    }

    public static void getInviteCode(long circleId, ResponseCallback<InviteData> callback) {
        post(URL_INVITE_CODE, json("circle_id", circleId), InviteData.class, callback);
    }

    /*---------------------------- following ----------------------------*/

    /**
     * Follows or leaves a circle; with a uid, that member is added or removed by the circle's
     * keeper. type is the follower's kind (-1 for none).
     */
    public static void attentionCircle(long circleId, long uid, int type, boolean attention,
                                       ResponseCallback<ObjectCode> callback) {
        // uid and type are numbers, so they are always in the body, even as 0 or -1.
        JsonObject o = put(json("circle_id", circleId), "uid", uid);
        put(o, "type", type);
        // attention is sent as 1 or 0 rather than as a JSON boolean.
        post(URL_ATTENTION, put(o, "attention", attention ? 1 : 0), ObjectCode.class, callback);
    }

    public static void attentionByCode(String code, ResponseCallback<ObjectCode> callback) {
        post(URL_ATTENTION_BY_CODE, json("invitation_code", code), ObjectCode.class, callback);
    }

    /** The follow requests of a circle with one status (-2: all). */
    public static void getAttentionRecords(long circleId, int status, ResponseCallback<RspAttentionRecord> callback) {
        post(URL_ATTENTION_RECORDS, put(json("circle_id", circleId), "attent_status", status),
                RspAttentionRecord.class, callback);
    }

    /** 1 approves, -1 refuses. */
    public static void updateAttentionStatus(long attentionId, int status, ResponseCallback<ObjectCode> callback) {
        post(URL_ATTENTION_STATUS, put(json("attention_id", attentionId), "attent_status", status),
                ObjectCode.class, callback);
    }

    public static void shareToCircles(ReqSocialCircle request, ResponseCallback<ObjectCode> callback) {
        post(ReqSocialCircle.URL, request, ObjectCode.class, callback);
    }

    /*---------------------------- feeds ----------------------------*/

    public static void getFeedsList(ReqFeedsList request, ResponseCallback<RspFeedsList> callback) {
        getFeedsList(ReqFeedsList.URL, request, callback);
    }

    /** A list of feeds from one of ReqFeedsList's URLs: a circle's, the hot ones or my own. */
    public static void getFeedsList(String url, ReqFeedsList request, ResponseCallback<RspFeedsList> callback) {
        // The same request bean and response type serve every list URL.
        post(url, request, RspFeedsList.class, callback);
    }

    public static void getCollectFeeds(ReqFeedsList request, ResponseCallback<RspCollectFeeds> callback) {
        post(ReqFeedsList.URL_CIRCLE_COLLECT, request, RspCollectFeeds.class, callback);
    }

    public static void getFeedsDetail(long tid, String guid, ResponseCallback<Feeds> callback) {
        // guid is dropped when empty, leaving only tid.
        post(URL_FEEDS_DETAIL, put(json("tid", tid), "guid", guid), Feeds.class, callback);
    }

    /** On success the circle's lists drop the feed (NamedTimeEvent). */
    public static void deleteFeeds(final long circleId, final String guid, final long tid,
                                   final ResponseCallback<ObjectCode> callback) {
        JsonObject o = put(json("circle_id", circleId), "guid", guid);
        post(URL_DELETE_FEEDS, put(o, "tid", tid), ObjectCode.class, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode data, ApiError error) {
                // The event is posted only on success, and before the caller's callback, so
                // subscribed lists drop the feed before the caller reacts.
                if (error == null) {
                    EventBus.getDefault().post(new NamedTimeEvent(circleId, guid, tid));
                }
                if (callback != null) {
                    callback.onResponse(data, error);
                }
            }
        });
    }

    /** action: 1 like, 0 unlike, 2 collect, 3 uncollect. */
    public static void operateFeeds(long tid, int action, ResponseCallback<ObjectCode> callback) {
        post(URL_OPERATE_FEEDS, put(json("tid", tid), "action", action), ObjectCode.class, callback);
    }

    /** op 1 delete: the author or the circle's keeper; op 2 edit: the author. */
    public static boolean canOperateFeeds(Feeds feeds, int op) {
        // The feed's author may do either operation.
        if (feeds.creuid == myUid()) {
            return true;
        }
        // Anyone else may only delete, and only when the user's attentionType entry for the feed's
        // circle id is 2. Any other edit request returns false.
        return op == 1 && AccountManager.getUserInfo2().attentionType.get((int) feeds.circle_id) == 2;
    }

    public static void reportFeedsBrowse(long tid) {
        // Fire and forget: the response is parsed but nobody receives it.
        post(URL_BROWSE, json("tid", tid), ObjectCode.class, null);
    }

    public static String truncateText(String text, int length) {
        // The text is cut at length characters before the suffix is added, so ("abcdef", 4) gives
        // "abcd...", while "abcd" comes back unchanged.
        return text.length() > length ? text.substring(0, length) + "..." : text;
    }

    public static void getSearchHotList(DataCallback<RspListSearchHot> callback) {
        // Sends an empty body straight through GsonManager, not through the post helper.
        GsonManager.getInstance().post(URL_HOT_SEARCH, RspListSearchHot.class, callback, "");
    }

    /*---------------------------- posting ----------------------------*/

    /** Queues the feed: its media are uploaded, then it is posted; FeedsEvent tells each step. */
    public static void postFeed(Feeds feeds) {
        // The author fields are filled in before the task is built from the feed.
        feeds.creuid = myUid();
        feeds.crerealname = AccountManager.getUserInfo2().realname;
        FeedTaskRequest task = new FeedTaskRequest(feeds);
        task.notifyServer();
        // FeedsEvent is posted before TaskManager.submit, so subscribers get the task before it
        // enters the queue.
        EventBus.getDefault().post(new FeedsEvent(task));
        TaskManager.submit(task);
    }

    public static void resendFeeds(Feeds feeds) {
        // Looks the task up by the feed's appLocalid; when no task is stored, nothing happens.
        FeedTaskRequest task = (FeedTaskRequest) TaskManager.getTask(feeds.appLocalid);
        if (task != null) {
            // The retry count starts over, and the status goes back to waiting with an empty
            // message before the task is submitted again.
            task.retrys = 0;
            task.updateStatus(TaskBase.STATUS_WAITING, "");
            TaskManager.submit(task);
        }
    }

    /** The stored post tasks, newest first, less the cancelled ones. */
    public static LinkedList<Feeds> getFeedsTasks() {
        LinkedList<Feeds> list = new LinkedList<Feeds>();
        for (TaskBase task : TaskManager.getTasksByType(FeedTaskRequest.class.getName())) {
            // Cancelled tasks are skipped, and so is any task of the type that is not a
            // FeedTaskRequest. The list keeps TaskManager's order.
            if (task.status != TaskBase.STATUS_CANCELLED && task instanceof FeedTaskRequest) {
                // Each feed is obtained through a FeedsEvent built from its task.
                list.add(new FeedsEvent((FeedTaskRequest) task).feeds);
            }
        }
        return list;
    }

    /*---------------------------- comments ----------------------------*/

    public static void postComment(CommentInfo comment, ResponseCallback<CommentInfo> callback) {
        post(CommentInfo.URL_POST, comment, CommentInfo.class, callback);
    }

    public static void getCommentList(long tid, String orderBy, String pager, ResponseCallback<RspListComment> callback) {
        JsonObject o = put(json("tid", tid), "query_orderby", orderBy);
        post(CommentInfo.URL_LIST, put(o, "query_pager", pager), RspListComment.class, callback);
    }

    /** On success the detail screens count one comment less (TimeRangeEvent). */
    public static void deleteComment(final CommentInfo comment, final ResponseCallback<Object> callback) {
        // Both ids are numbers, so both are always in the body. The response is parsed only as a
        // plain Object.
        JsonObject o = put(json("comment_id", comment.comment_id), "tid", comment.tid);
        post(CommentInfo.URL_DELETE, o, Object.class, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object data, ApiError error) {
                if (error == null) {
                    // Carries the comment's tid, id and create_time. It is posted only on success,
                    // and before the caller's callback.
                    EventBus.getDefault().post(new TimeRangeEvent(comment.tid, comment.comment_id, comment.create_time));
                }
                if (callback != null) {
                    callback.onResponse(data, error);
                }
            }
        });
    }

    /** The comment's author or the feed's author. */
    public static boolean canDeleteComment(Feeds feeds, long commentUid) {
        // With a null feed, only the comment's own author may delete it.
        return myUid() == commentUid || (feeds != null && myUid() == feeds.creuid);
    }
}
