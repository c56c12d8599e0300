/*
 * Wraps the classroom network calls. Each method builds or receives a request, posts it through
 * the shared GsonManager and passes the parsed result and ApiError to an optional callback.
 * Several loaders write successful non-empty responses into the ClassRepository cache keyed by url
 * and params, and on failure read that cache back instead. The two nested loaders implement
 * DataSource for paged lists, setting page and page size on their request before its params are
 * built. Evaluation loading also posts the new comment on EventBus.
 */
package com.fentelin.qxkj.server;

import android.content.Context;
import android.text.TextUtils;

import com.fentelin.qxkj.base.dao.model.HttpCacheBean;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.server.bean.school.ClassEvaluateData;
import com.fentelin.qxkj.server.bean.school.ClassFilterData;
import com.fentelin.qxkj.server.bean.school.ClassificationData;
import com.fentelin.qxkj.server.bean.school.IBaseReq;
import com.fentelin.qxkj.server.bean.school.ReqAdvertisement;
import com.fentelin.qxkj.server.bean.school.ReqClassJoin;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.server.bean.school.ReqEvalute;
import com.fentelin.qxkj.server.bean.school.ReqFavorite;
import com.fentelin.qxkj.server.bean.school.ReqPraise;
import com.fentelin.qxkj.server.bean.school.RspAdList;
import com.fentelin.qxkj.server.bean.school.RspClassDetail;
import com.fentelin.qxkj.server.bean.school.RspClassJoin;
import com.fentelin.qxkj.server.bean.school.RspFilterAgeList;
import com.fentelin.qxkj.server.bean.school.RspListClass;
import com.fentelin.qxkj.server.bean.school.RspListClassType;
import com.fentelin.qxkj.server.bean.school.RspListEvaluate;
import com.fentelin.qxkj.server.bean.school.RspListSearchHot;
import com.fentelin.qxkj.server.bean.school.event.CreateEvaluteEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 教室相关数据处理
 */

public class ClassService {

    /**
     * On success the response is cached only when its list is non-empty, so an empty reply never
     * replaces earlier cached types. On failure the cache is consulted only while the device is
     * offline. A non-empty cached list then replaces the response and clears the error; otherwise
     * the original error reaches the callback.
     */
    public void loadClassTypes(final Context context, IBaseReq request, final ResponseCallback<RspListClassType> callback) {
        final String url = request.getReqUrl();
        final String params = request.getReqParams();
        GsonManager.getInstance().request(url, RspListClassType.class, new DataCallback<RspListClassType>() {

            @Override
            public void onResponse(RspListClassType response, ApiError error) {
                if (error == null && response != null) {
                    if (response.getList() != null && !response.getList().isEmpty()) {
                        ClassRepository.getInstance().saveCache(url, params, GsonManager.getInstance().getGson().toJson(response));
                    }
                } else {
                    // 无网络时使用缓存数据
                    if (!NetWorkUtils.isNetworkAvailable(context)) {
                        RspListClassType cached = ClassRepository.getInstance().readCache(url, params, RspListClassType.class);
                        if (cached != null) {
                            if (cached.getList() != null && !cached.getList().isEmpty()) {
                                // Clearing the error makes the cached result look like a normal
                                // success to the caller.
                                error = null;
                                response = cached;
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, params);
    }

    /**
     * 返回的分类数组
     */
    public ArrayList<ClassFilterData> buildFilterData(List<ClassificationData> classificationDataList) {
        // Never returns null: a null input yields an empty list. Otherwise each ClassificationData
        // becomes one ClassFilterData with the same name and its child data, in input order, so
        // two categories give a two-entry list.
        ArrayList<ClassFilterData> classFilterDataArrayList = null;
        if (classificationDataList == null){
            classFilterDataArrayList = new ArrayList<>();
        } else if (classificationDataList != null) {
            classFilterDataArrayList = new ArrayList<>();

            for (ClassificationData classificationData : classificationDataList) {
                String className = classificationData.getName();
                // Child data goes through a raw ArrayList cast, so the list must actually be an
                // ArrayList at runtime.
                classFilterDataArrayList.add(new ClassFilterData(className, (ArrayList) classificationData.getChilddata()));
            }
        }
        return classFilterDataArrayList;
    }

    /**
     * Forwards the detail reply unchanged; nothing is cached, and a null callback just drops the
     * result.
     */
    public void loadClassDetail(IBaseReq request, final DataCallback<RspClassDetail> callback) {
        String reqUrl = request.getReqUrl();
        String params = request.getReqParams();
        GsonManager.getInstance().request(reqUrl, RspClassDetail.class, new DataCallback<RspClassDetail>() {

            @Override
            public void onResponse(RspClassDetail response, ApiError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, params);
    }

    /**
     * Follows the same pass-through pattern as loadClassDetail, with RspClassJoin as the reply
     * type.
     */
    public void joinClass(ReqClassJoin request, final DataCallback<RspClassJoin> callback) {
        String reqUrl = request.getReqUrl();
        String params = request.getReqParams();
        GsonManager.getInstance().request(reqUrl, RspClassJoin.class, new DataCallback<RspClassJoin>() {

            @Override
            public void onResponse(RspClassJoin response, ApiError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, params);
    }

    /**
     * The reply is typed as a raw JSONObject and handed on without inspection.
     */
    public void praiseClass(ReqPraise request, final DataCallback<JSONObject> callback) {
        String reqUrl = request.getReqUrl();
        String params = request.getReqParams();
        GsonManager.getInstance().request(reqUrl, JSONObject.class, new DataCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ApiError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, params);
    }

    /**
     * Like praiseClass, this returns the raw JSONObject unchanged.
     */
    public void favoriteClass(ReqFavorite request, final DataCallback<JSONObject> callback) {
        String reqUrl = request.getReqUrl();
        String params = request.getReqParams();
        GsonManager.getInstance().request(reqUrl, JSONObject.class, new DataCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ApiError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, params);
    }

    /**
     * Posts an empty body to the hot-search endpoint; results are neither cached nor altered.
     */
    public void loadHotSearch(final DataCallback<RspListSearchHot> callback) {
        GsonManager.getInstance().request("classroom.php?mod=hotsearch&cmdcode=107", RspListSearchHot.class, new DataCallback<RspListSearchHot>() {

            @Override
            public void onResponse(RspListSearchHot response, ApiError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, "");
    }

    /**
     * 加载年龄分类
     */
    public void loadAgeFilter(final Context context, final DataCallback<RspFilterAgeList> callback) {
        // Uses the same url with null params as ClassRepository.getAgeFilters, so a saved list is
        // what that method reads back.
        GsonManager.getInstance().request("classroom.php?mod=agelist&cmdcode=110", RspFilterAgeList.class, new DataCallback<RspFilterAgeList>() {
            @Override
            public void onResponse(RspFilterAgeList response, ApiError error) {
                if (error == null && response != null ) {
                    if (response.getList() != null && !response.getList().isEmpty()) {
                        ClassRepository.getInstance().saveCache("classroom.php?mod=agelist&cmdcode=110", null, GsonManager.getInstance().getGson().toJson(response));
                    }
                } else {
                    // deliverCachedResponse is handed the callback itself. When it returns true
                    // the result has already been delivered there, so returning here prevents a
                    // second call. When it returns false, the original failure is reported below.
                    boolean loadFinish = ClassRepository.getInstance().deliverCachedResponse(context, "classroom.php?mod=agelist&cmdcode=110", null, RspFilterAgeList.class, callback);
                    if (loadFinish) {
                        return;
                    }
                }
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, "");
    }

    public void loadAdvertisements(ReqAdvertisement request, final DataCallback<RspAdList> callback) {
        final String reqUrl = request.getReqUrl();
        final String params = request.getReqParams();
        GsonManager.getInstance().request(reqUrl, RspAdList.class, new DataCallback<RspAdList>() {
            @Override
            public void onResponse(RspAdList response, ApiError error) {
                // Unlike the other loaders, any reply without an error is cached, even an empty
                // one. On failure the cached copy is used regardless of network state.
                if (error == null) {
                    ClassRepository.getInstance().saveCache(reqUrl, params, GsonManager.getInstance().getGson().toJson(response));
                } else {
                    HttpCacheBean httpCacheBean = ClassRepository.getInstance().getCacheBean(reqUrl, params);
                    if (httpCacheBean != null) {
                        String json = httpCacheBean.getData();
                        if (json != null && !TextUtils.isEmpty(json)) {
                            // A cached JSON string replaces the response and clears the error;
                            // with no usable entry the failure passes through unchanged.
                            response = GsonManager.getInstance().getGson().fromJson(json, RspAdList.class);
                            error = null;
                        }
                    }
                }
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, params);
    }

    /**
     * Paged class-list source. Each load rewrites page and count on the shared request, so its
     * params, and hence its cache key, change per page.
     */
    public static class ClassListLoader implements DataSource {
        private ReqClassList request;

        public ClassListLoader(ReqClassList request) {
            this.request = request;
        }

        @Override
        public void load(int page, int pageSize, final ResponseCallback callback) {
            // With a null request nothing is sent and the callback is never invoked.
            if(this.request!=null){
                // Page and count are set before getReqParams so both the posted body and the cache
                // key describe this page; building params first would send and cache the previous
                // page's values.
                this.request.setGetcount(pageSize);
                this.request.setPage(page);
                final String reqUrl = request.getReqUrl();
                final String params = this.request.getReqParams();
                GsonManager.getInstance().request(reqUrl, RspListClass.class, new DataCallback<RspListClass>() {

                    @Override
                    public void onResponse(RspListClass response, ApiError error) {
                        if (error == null) {
                            // Only non-empty pages are stored; an empty or null page leaves any
                            // existing entry for that key untouched.
                            if (response != null && response.getList()!=null && !response.getList().isEmpty()) {
                                ClassRepository.getInstance().saveCache(reqUrl, params, GsonManager.getInstance().getGson().toJson(response));
                            }
                        }
                        // Errors are passed on without a cache fallback; callers can read getCache
                        // themselves.
                        if (callback != null) {
                            callback.onResponse(response, error);
                        }
                    }
                }, params);
            }

        }
        /**
         * Reads the entry for the request's current params, which reflect the last page set by
         * load.
         */
        public RspListClass getCachedClassList() {
            return ClassRepository.getInstance().readCache(request.getReqUrl(), request.getReqParams(), RspListClass.class);
        }

        @Override
        public Object getCache() {
            return getCachedClassList();
        }

    }

    /**
     * Paged evaluation source that forwards each page unchanged and does no caching.
     */
    public static class EvaluateLoader implements  DataSource{
        private ReqEvalute request;

        public EvaluateLoader(ReqEvalute request) {
            this.request = request;
        }

        @Override
        public void load(int page, int pageSize, final ResponseCallback callback) {
            final String reqUrl = request.getReqUrl();
            // Page and count are set before getReqParams so the sent params include them.
            request.setPage(page);
            request.setGetcount(pageSize);
            String params = request.getReqParams();
            GsonManager.getInstance().request(reqUrl, RspListEvaluate.class, new DataCallback<RspListEvaluate>() {
                @Override
                public void onResponse(RspListEvaluate response, ApiError error) {
                    if (callback != null) {
                        callback.onResponse(response, error);
                    }
                }
            }, params);
        }

        @Override
        public Object getCache() {
            return getEvaluateList();
        }

        public RspListEvaluate getEvaluateList() {
            return null;
        }

        /**
         * Sends the request with its current params and expects a JSON object whose comment field
         * holds the evaluation as a JSON string.
         */
        public void loadEvaluates(final DataCallback<ClassEvaluateData> callback) {
            final String reqUrl = request.getReqUrl();
            String params = request.getReqParams();
            GsonManager.getInstance().request(reqUrl, JSONObject.class, new DataCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, ApiError error) {
                    if (error == null) {
                        try {
                            JSONObject object = response;
                            // getString throws when the comment key is missing, and a null
                            // response throws here too; both land in the catch below.
                            ClassEvaluateData comment = GsonManager.getInstance().getGson().fromJson(object.getString("comment"), ClassEvaluateData.class);
                            // The event is posted before the callback, so EventBus subscribers see
                            // the new evaluation before the caller does.
                            EventBus.getDefault().post(new CreateEvaluteEvent(comment));
                            if (callback != null) {
                                callback.onResponse(comment, error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Here error is still null, so a parse failure reaches the caller as a
                            // null result with no ApiError.
                            if (callback != null) {
                                callback.onResponse(null, error);
                            }
                        }
                    } else {
                        // A request failure yields a null result together with the ApiError.
                        if (callback != null) {
                            callback.onResponse(null,error);
                        }
                    }
                }
            }, params);
        }
    }

}
