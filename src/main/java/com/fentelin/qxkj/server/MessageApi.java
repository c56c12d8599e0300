/*
 * Fetches the message list by posting a request object's URL and parameters through the shared
 * GsonManager. Each successful response is cached in BaseCacheRepository under that URL and
 * parameter pair. When a call fails while the network is unavailable, that cached copy is replayed
 * instead.
 */
package com.fentelin.qxkj.server;

import android.content.Context;

import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.server.bean.message.ReqMsg;
import com.fentelin.qxkj.server.bean.message.RspMsgList;

public class MessageApi {

    /**
     * 请求消息列表
     *
     * @param context
     * @param reqObj
     * @param callback
     */
    public static void getMessageList(final Context context, ReqMsg reqObj, final DataCallback<RspMsgList> callback) {
        // A null request sends nothing, and the callback is never invoked.
        if (reqObj != null) {
            final String url = reqObj.getReqUrl();
            final String params = reqObj.getReqParams();

            GsonManager.getInstance().post(url, RspMsgList.class, new DataCallback<RspMsgList>() {

                @Override
                public void onResponse(RspMsgList responseObj, ApiError error) {
                    if (error == null) {
                        BaseCacheRepository.getInstance().saveCache(url, params, GsonManager.getInstance().getGson().toJson(responseObj));
                    } else if (!NetWorkUtils.isNetworkAvailable(context)) {
                        responseObj = BaseCacheRepository.getInstance().readCache(url, params, RspMsgList.class);
                        if (responseObj != null) {
                            // The error is cleared only on a cache hit; otherwise the caller still
                            // gets the original error with a null response.
                            error = null;
                        }
                    }

                    if (callback != null) {
                        callback.onResponse(responseObj, error);
                    }
                }

            }, params);
        }
    }
}
