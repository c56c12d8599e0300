/*
 * Exposes user, points, order, circle and approval server endpoints as static methods. Each builds
 * a JSON body in one of three ways: a Gson JsonObject, a request bean's getReqParams, or Gson
 * serialization of a parameter object. It posts that body through GsonManager to a relative
 * endpoint path and relays the parsed response and ApiError to the caller's callback. Three places
 * post-process the response. getSameSchoolBabies drops the signed-in user's own baby.
 * getCustomerService and ApprovalLoader store successes in BaseCacheRepository keyed by URL plus
 * params, and getCustomerService also replays that cache whenever a call fails.
 */
package com.fentelin.qxkj.server;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.BabyData;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.JsonObjUtil;
import com.fentelin.qxkj.server.bean.user.DuihuanParam;
import com.fentelin.qxkj.server.bean.user.FamilyData;
import com.fentelin.qxkj.server.bean.user.MyOrdersParam;
import com.fentelin.qxkj.server.bean.user.MyPointsParam;
import com.fentelin.qxkj.server.bean.user.MyTopicParam;
import com.fentelin.qxkj.server.bean.user.PingjiaParam;
import com.fentelin.qxkj.server.bean.user.ReqBabayData;
import com.fentelin.qxkj.server.bean.user.ReqListApproval;
import com.fentelin.qxkj.server.bean.user.ReqModifyUserInfo;
import com.fentelin.qxkj.server.bean.user.ReqPostApproval;
import com.fentelin.qxkj.server.bean.user.ReqSchoolData;
import com.fentelin.qxkj.server.bean.user.ReqSuggestion;
import com.fentelin.qxkj.server.bean.user.RspBrowser;
import com.fentelin.qxkj.server.bean.user.RspCustomerServiceInfo;
import com.fentelin.qxkj.server.bean.user.RspHelperList;
import com.fentelin.qxkj.server.bean.user.RspListApproval;
import com.fentelin.qxkj.server.bean.user.RspListBabyData;
import com.fentelin.qxkj.server.bean.user.RspMyOrders;
import com.fentelin.qxkj.server.bean.user.RspMyPoints;
import com.fentelin.qxkj.server.bean.user.RspMyTopic;
import com.fentelin.qxkj.server.bean.user.RspObject;
import com.fentelin.qxkj.server.bean.user.RspSchoolBaby;
import com.fentelin.qxkj.server.bean.user.RspShopPoints;
import com.fentelin.qxkj.server.bean.user.SchoolBabyData;
import com.fentelin.qxkj.server.bean.user.ShopPointsParam;
import com.fentelin.qxkj.server.bean.user.UploadFile;
import com.fentelin.qxkj.server.bean.user.event.ShouhuoParam;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UserApi {

    //上传头像
    public static void uploadAvatar(long uid, File imageFile, final ResponseCallback<UploadFile> callback) {
        Map<String, String> params = new HashMap<>();
        // The uid travels as a multipart form field, and the image is attached under the field
        // name "avartar", which the endpoint reads.
        params.put("uid", String.valueOf(uid));

        String reqUrl = "user.php?mod=uploadavartar&cmdcode=2";
        GsonManager.getInstance().upload(reqUrl, UploadFile.class, new DataCallback<UploadFile>() {

            @Override
            public void onResponse(UploadFile responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, params, "avartar", imageFile);
    }

    /**
     * Null or empty location parts are left out of the body rather than sent blank. For example,
     * passing only a province produces a body holding just "resideprovince".
     */
    public static void getSchoolList(String resideprovince, String residecity, String residedist, final ResponseCallback<ReqSchoolData> callback) {
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(resideprovince)) {
            jsonObject.addProperty("resideprovince", resideprovince);
        }
        if (!TextUtils.isEmpty(residecity)) {
            jsonObject.addProperty("residecity", residecity);
        }
        if (!TextUtils.isEmpty(residedist)) {
            jsonObject.addProperty("residedist", residedist);
        }
        final String reqUrl = "user.php?mod=schoollist&cmdcode=36";
        final String params = jsonObject.toString();
        GsonManager.getInstance().post(reqUrl, ReqSchoolData.class, new DataCallback<ReqSchoolData>() {

            @Override
            public void onResponse(ReqSchoolData responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, params);
    }

    /**
     * The realname is always sent. The baby fields are added only when baobaodata is non-null, so
     * a null baby updates only the name.
     */
    public static void updateBabyInfo(String realName, BabyData baobaodata, final ResponseCallback<RspObject> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("realname", realName);
        if (baobaodata != null) {
            jsonObject.addProperty("baobaoname", baobaodata.name);
            jsonObject.addProperty("birthday", baobaodata.birthday);
            jsonObject.addProperty("schoolid", baobaodata.schoolid);
            // Guards against a missing schooldata so the name lookup never dereferences null; the
            // school id is still sent on its own.
            jsonObject.addProperty("schoolname", baobaodata.schooldata == null ? null : baobaodata.schooldata.name);
            jsonObject.addProperty("resideprovince", baobaodata.resideprovince);
            jsonObject.addProperty("residecity", baobaodata.residecity);
            jsonObject.addProperty("residedist", baobaodata.residedist);
        }

        final String reqUrl = "user.php?mod=modinfo&cmdcode=5";
        final String params = jsonObject.toString();
        GsonManager.getInstance().post(reqUrl, RspObject.class, new DataCallback<RspObject>() {

            @Override
            public void onResponse(RspObject responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, params);
    }

    /**
     * The body carries only the numeric parentID; the response is left as a generic RspObject for
     * the caller to interpret.
     */
    public static void getDistricts(int parentID, final ResponseCallback<RspObject> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("parentID", parentID);
        final String reqUrl = "user.php?mod=district&cmdcode=11";
        final String params = jsonObject.toString();
        GsonManager.getInstance().post(reqUrl, RspObject.class, new DataCallback<RspObject>() {
            @Override
            public void onResponse(RspObject responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }
        }, params);
    }


    /**
     * The type picks both the endpoint and how param is read. With type 1, param is parsed as a
     * long baby uid (cmdcode 108), and a non-numeric string throws NumberFormatException before
     * any request is made. Any other type sends param as a mobile number to the lookup endpoint
     * (cmdcode 109).
     */
    public static void getSameSchoolBabies(String param, final int type, final ResponseCallback<RspSchoolBaby> callback) {
        JsonObject jsonObject = new JsonObject();
        String reqUrl;
        if (type == 1) {
            jsonObject.addProperty("baobaouid", Long.parseLong(param));
            reqUrl = "user.php?mod=sameschoolbaobao&cmdcode=108";
        } else {
            jsonObject.addProperty("mobile", param);
            reqUrl = "user.php?mod=getbaobaobymobile&cmdcode=109";
        }
        GsonManager.getInstance().post(reqUrl, RspSchoolBaby.class, new DataCallback<RspSchoolBaby>() {

            @Override
            public void onResponse(RspSchoolBaby responseObj, ApiError error) {
                // Filtering applies only to the same-school query, and only when the response and
                // its list are present.
                if (type == 1 && responseObj != null && responseObj.list != null) {
                    BabyData babyData = AccountManager.getUserInfo2().getBaobaodata();
                    // A baby uid of 0 or less means no baby is bound, so nothing is filtered.
                    if (babyData != null && babyData.baobaouid > 0) {
                        // The iterator's own remove is used so the list can be modified while
                        // walking it.
                        for (Iterator<SchoolBabyData> iterator = responseObj.list.iterator() ; iterator.hasNext() ; ) {
                            SchoolBabyData item = iterator.next();
                            if (item.baobaouid == babyData.baobaouid) {
                                iterator.remove();
                                // Only the first match is removed. For example, list uids [5, 7,
                                // 9] with current baby 7 become [5, 9].
                                break;
                            }
                        }
                    }
                }
                // The callback is called without a null check, so callers must supply one.
                callback.onResponse(responseObj, error);
            }

        }, jsonObject.toString());
    }

    /***
     * 我的积分
     *
     * @param param
     * @param callback
     */
    public static void getMyPoints(MyPointsParam param, final ResponseCallback<RspMyPoints> callback) {
        // The whole MyPointsParam is serialized by Gson, so its field names become the body keys.
        final String reqUrl = "my.php?mod=mypoints&cmdcode=62";
        GsonManager.getInstance().post(reqUrl, RspMyPoints.class, new DataCallback<RspMyPoints>() {

            @Override
            public void onResponse(RspMyPoints responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, GsonManager.getInstance().getGson().toJson(param));
    }

    /***
     * 积分兑换
     *
     * @param param
     * @param callback
     */
    public static void exchangePoints(DuihuanParam param, final ResponseCallback<ObjectCode> callback) {
        final String reqUrl = "my.php?mod=integralexchange&cmdcode=93";
        // A timeout argument of 30000 is passed here, while every other request in this class uses
        // GsonManager's default post.
        GsonManager.getInstance().postWithTimeout(reqUrl, ObjectCode.class, new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, GsonManager.getInstance().getGson().toJson(param), 30000);
    }

    /***
     * 获取我的话题
     *
     * @param param
     * @param callback
     */
    public static void getMyTopics(MyTopicParam param, final ResponseCallback<RspMyTopic> callback) {
        final String reqUrl = "my.php?mod=mytopic&cmdcode=61";
        GsonManager.getInstance().post(reqUrl, RspMyTopic.class, new DataCallback<RspMyTopic>() {

            @Override
            public void onResponse(RspMyTopic responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, GsonManager.getInstance().getGson().toJson(param));
    }

    /***
     * 礼品列表
     *
     * @param param
     * @param callback
     */
    public static void getGiftList(ShopPointsParam param, final ResponseCallback<RspShopPoints> callback) {
        final String reqUrl = "my.php?mod=giftlist&cmdcode=92";
        GsonManager.getInstance().post(reqUrl, RspShopPoints.class, new DataCallback<RspShopPoints>() {

            @Override
            public void onResponse(RspShopPoints responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, GsonManager.getInstance().getGson().toJson(param));
    }

    /***
     * 我的订单
     *
     * @param param
     * @param callback
     */
    public static void getMyOrders(MyOrdersParam param, final ResponseCallback<RspMyOrders> callback) {
        // Paths under "mobile/" are sent with postMobile rather than post, and the same applies to
        // the two order methods below.
        final String reqUrl = "mobile/order_list.php?cmdcode=51";
        GsonManager.getInstance().postMobile(reqUrl, RspMyOrders.class, new DataCallback<RspMyOrders>() {

            @Override
            public void onResponse(RspMyOrders responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, GsonManager.getInstance().getGson().toJson(param));
    }

    /***
     * 确认收货~
     *
     * @param callback
     */
    public static void confirmReceipt(ShouhuoParam param, final ResponseCallback<ObjectCode> callback) {
        final String reqUrl = "mobile/receive_confirm.php?cmdcode=58";
        GsonManager.getInstance().postMobile(reqUrl, ObjectCode.class, new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, GsonManager.getInstance().getGson().toJson(param));
    }

    /***
     * 提交评价
     *
     * @param callback
     */
    public static void postComment(PingjiaParam param, final ResponseCallback<ObjectCode> callback) {
        final String reqUrl = "mobile/comment_up.php?cmdcode=59";
        GsonManager.getInstance().postMobile(reqUrl, ObjectCode.class, new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, GsonManager.getInstance().getGson().toJson(param));
    }

    /**
     * Like MessageApi, a null request sends nothing and never calls back. The reply is parsed into
     * a raw JSONObject rather than a bean.
     */
    public static void submitSuggestion(ReqSuggestion reqObj, final DataCallback<JSONObject> callback) {
        if (reqObj != null) {
            String url = reqObj.getReqUrl();
            String params = reqObj.getReqParams();
            GsonManager.getInstance().post(url, JSONObject.class, new DataCallback<JSONObject>() {

                @Override
                public void onResponse(JSONObject responseObj, ApiError error) {
                    if (callback != null) {
                        callback.onResponse(responseObj, error);
                    }
                }

            }, params);
        }
    }

    /**
     * 新手帮助
     *
     * @param callback
     */
    public static void getHelperList(final DataCallback<RspHelperList> callback) {
        // No parameters are needed, so an empty string is posted as the body.
        final String reqUrl = "my.php?mod=helplist&cmdcode=94";
        GsonManager.getInstance().post(reqUrl, RspHelperList.class, new DataCallback<RspHelperList>() {

            @Override
            public void onResponse(RspHelperList responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, "");
    }

    /***
     * 获取浏览记录
     *
     * @param topic_id
     * @param order_by
     * @param pager
     * @param callback
     */
    public static void getBrowseRecords(long topic_id, String order_by, String pager, final ResponseCallback<RspBrowser> callback) {
        // The topic id is always sent as "tid", while ordering and paging keys are included only
        // when non-empty.
        final String reqUrl = "topic.php?mod=gettopicbrowserecords&cmdcode=88";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tid", topic_id);
        if (!TextUtils.isEmpty(order_by)) {
            jsonObject.addProperty("query_orderby", order_by);
        }
        if (!TextUtils.isEmpty(pager)) {
            jsonObject.addProperty("query_pager", pager);
        }
        GsonManager.getInstance().post(reqUrl, RspBrowser.class, new DataCallback<RspBrowser>() {

            @Override
            public void onResponse(RspBrowser responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, jsonObject.toString());
    }

    /**
     * 修改与宝宝的关系
     *
     * @param uid
     * @param baobaouid
     * @param relationID
     * @param relationName
     * @param callback
     */
    public static void modifyRelationship(long uid, long baobaouid, int relationID, String relationName, final ResponseCallback<ObjectCode> callback) {
        JsonObject jsonObject = new JsonObject();
        // The relation id and name go out under the server's keys "gxid" and "gxname".
        jsonObject.addProperty("uid", uid);
        jsonObject.addProperty("baobaouid", baobaouid);
        jsonObject.addProperty("gxid", relationID);
        jsonObject.addProperty("gxname", relationName);
        GsonManager.getInstance().post("user.php?mod=modgx&cmdcode=123", ObjectCode.class, new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, jsonObject.toString());
    }

    /***
     * 设置圈圈管理员
     *
     * @param circle_id        圈圈id
     * @param m_uid            管理员id
     * @param attention_status
     */
    public static void setCircleManager(long circle_id, long m_uid, int attention_status, final ResponseCallback<ObjectCode> callback) {
        JsonObject jsonObject = new JsonObject();
        // The manager id is sent under "uid" and the status under "attention_type", so the
        // parameter names differ from the body keys.
        jsonObject.addProperty("uid", m_uid);
        jsonObject.addProperty("circle_id", circle_id);
        jsonObject.addProperty("attention_type", attention_status);
        GsonManager.getInstance().post("circle.php?mod=circle&ac=setmangerstatus&cmdcode=22", ObjectCode.class, new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, jsonObject.toString());
    }

    /**
     * 请假接口
     *
     * @param req
     * @param callback
     */
    public static void postApproval(ReqPostApproval req, final ResponseCallback<ObjectCode> callback) {
        // The request must be non-null, since its URL and params are read before any check.
        String reqUrl = req.getReqUrl();
        String params = req.getReqParams();
        GsonManager.getInstance().post(reqUrl, ObjectCode.class, new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, params);
    }

    /**
     * 添加/修改，删除孩子接口
     *
     * @param req
     * @param callback
     */
    public static void postBabyData(ReqBabayData req, final ResponseCallback<ObjectCode> callback) {
        String reqUrl = req.getReqUrl();
        String params = req.getReqParams();
        GsonManager.getInstance().post(reqUrl, ObjectCode.class, new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, params);
    }

    /**
     * Feeds pages of the approval list to a DataSource consumer. The single request object is
     * mutated for each page, and successful pages are cached under the URL and params that page
     * produced.
     */
    public static class ApprovalLoader implements DataSource {

        /**
         * Shared by load and loadCached, so the page last set by load decides which cache entry
         * loadCached reads.
         */
        private ReqListApproval request;

        @Override
        public Object getCache() {
            return loadCached();
        }

        public ApprovalLoader(ReqListApproval request) {
            this.request = request;
        }

        @Override
        public void load(int pageIndex, int pageSize, final ResponseCallback callback) {
            // Page number and size are written before the URL and params are read, so both the
            // request and the cache key reflect this page.
            request.setPage(pageIndex);
            request.setGetcount(pageSize);
            String url = request.getReqUrl();
            String params = request.getReqParams();
            GsonManager.getInstance().post(url, RspListApproval.class, new DataCallback<RspListApproval>() {

                @Override
                public void onResponse(RspListApproval responseObj, ApiError error) {
                    // Only non-null successes are stored. Failures are passed through without a
                    // cache fallback, and callers can use getCache for that instead.
                    if (error == null && responseObj != null) {
                        BaseCacheRepository.getInstance().saveCache(url, params, GsonManager.getInstance().getGson().toJson(responseObj));
                    }
                    if (callback != null) {
                        callback.onResponse(responseObj, error);
                    }
                }
            }, params);
        }

        public RspListApproval loadCached() {
            // The lookup uses the request's current state. For example, after load(2, 20, cb) it
            // reads the entry written for page 2 with size 20.
            return BaseCacheRepository.getInstance().readCache(request.getReqUrl(), request.getReqParams(), RspListApproval.class);
        }

    }

    /**
     * 获取绑定的宝宝列表
     *
     * @param callback
     */
    public static void getBabyList(final ResponseCallback<RspListBabyData> callback) {
        String reqUrl = "my.php?mod=baobaoinfo&cmdcode=37";
        // The endpoint takes no parameters. The empty string serves as both the body and part of
        // any cache key.
        String params = "";
        GsonManager.getInstance().post(reqUrl, RspListBabyData.class, new DataCallback<RspListBabyData>() {

            @Override
            public void onResponse(RspListBabyData responseObj, ApiError error) {
                callback.onResponse(responseObj, error);
            }

        }, params);
    }

    public static void modifyUserInfo(ReqModifyUserInfo req, final ResponseCallback<JSONObject> callback) {
        // The request must be non-null, since it is dereferenced unconditionally.
        String reqUrl = req.getReqUrl();
        String params = req.getReqParams();
        GsonManager.getInstance().post(reqUrl, JSONObject.class, new DataCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, params);
    }

    public static void getCustomerService(final ResponseCallback<RspCustomerServiceInfo> callback) {
        String reqUrl = "my.php?mod=customservice&cmdcode=137";
        String params = "";
        GsonManager.getInstance().post(reqUrl, RspCustomerServiceInfo.class, new DataCallback<RspCustomerServiceInfo>() {

            @Override
            public void onResponse(RspCustomerServiceInfo responseObj, ApiError error) {
                // A reply counts as good only if it has no error and a non-null body, and only
                // then is it cached for later fallback.
                if (error == null && responseObj != null) {
                    BaseCacheRepository.getInstance().saveCache(reqUrl, params, GsonManager.getInstance().getGson().toJson(responseObj));
                } else {
                    RspCustomerServiceInfo customerServiceInfo = BaseCacheRepository.getInstance().readCache(reqUrl, params, RspCustomerServiceInfo.class);
                    // On a cache hit, the cached info replaces the reply and the error is cleared.
                    // On a miss, the original error and response pass through unchanged.
                    if (customerServiceInfo != null) {
                        responseObj = customerServiceInfo;
                        error = null;
                    }
                }
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, params);
    }

    /**
     * 获取成员话题数
     *
     * @param cid
     * @param uid
     */
    public static void getFamilyTopicCount(long cid, long uid, final ResponseCallback<FamilyData> callback) {
        String reqUrl = "topic.php?mod=getmembertopiccount&cmdcode=138";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", uid);
        // The circle id is sent under "circle_id" and the member uid under "uid".
        jsonObject.addProperty("circle_id", cid);
        GsonManager.getInstance().post(reqUrl, FamilyData.class, new DataCallback<FamilyData>() {

            @Override
            public void onResponse(FamilyData responseObj, ApiError error) {
                if (callback != null) {
                    callback.onResponse(responseObj, error);
                }
            }

        }, jsonObject.toString());
    }

    /**
     * 修改token
     *
     * @param oldToken
     * @param newToken
     */
    public static void modifyToken(String oldToken, String newToken, String appid) {
        // The request is skipped only when both tokens are non-null and equal. For example, ("a",
        // "a") sends nothing, while (null, "a") or ("a", "b") posts the change.
        if (oldToken == null || newToken == null || !oldToken.equals(newToken)) {
            final String reqUrl = "user.php?mod=mod_token&cmdcode=140";
            // The body is built with JsonObjUtil's chained addParam calls rather than a Gson
            // JsonObject.
            final String params = JsonObjUtil.getInstance().addParam("token_old", oldToken).addParam("token_new", newToken).addParam("appid", appid).toJsonString();
            // The response handler is empty, so a success or failure of the token update is never
            // reported back.
            GsonManager.getInstance().post(reqUrl, JSONObject.class, new DataCallback<JSONObject>() {

                @Override
                public void onResponse(JSONObject response, ApiError error) {
                }

            }, params);
        }
    }
}
