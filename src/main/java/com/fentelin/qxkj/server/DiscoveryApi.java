/*
 * Wraps three POST calls to the discovery endpoints, all made through the shared GsonManager
 * singleton. Each response is parsed into its bean and handed to the caller's callback. getActions
 * sends an ActionParam serialised to JSON as the body, getShopList sends an empty body, and
 * getDiscoverNum builds a one-field JSON object. The methods share no state, return at once, and
 * deliver results only through the callback.
 */
package com.fentelin.qxkj.server;

import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.bean.discovery.ActionParam;
import com.fentelin.qxkj.server.bean.discovery.RspAction;
import com.fentelin.qxkj.server.bean.discovery.RspDiscoverNumType;
import com.fentelin.qxkj.server.bean.discovery.RspShopList;
import com.google.gson.JsonObject;

/**
 * 发现页的接口: 活动, 门店, 新活动和新消息数
 */
public class DiscoveryApi {
    public static final String URL_ACTIONS = "discover.php?mod=actionlist";
    public static final String URL_SHOPS = "discover.php?mod=shoplist";
    public static final String URL_NUMBERS = "discover.php?mod=newnum";

    /**
     * Writes actionType into the caller's param before serialising it, so that object keeps this
     * type after the call.
     */
    public static void getActions(ActionParam param, String actionType, final ResponseCallback<RspAction> callback) {
        param.type = actionType;
        GsonManager.getInstance().post(URL_ACTIONS, RspAction.class, new DataCallback<RspAction>() {
            @Override
            public void onResponse(RspAction response, ApiError error) {
                // Passes the result on unchanged; the anonymous class only adapts the
                // ResponseCallback to the DataCallback that post expects.
                callback.onResponse(response, error);
            }
        }, GsonManager.getInstance().getGson().toJson(param));
    }

    public static void getShopList(DataCallback<RspShopList> callback) {
        GsonManager.getInstance().post(URL_SHOPS, RspShopList.class, callback, "");
    }

    /**
     * Counts the activities and messages newer than the given time (seconds).
     */
    public static void getDiscoverNum(long since, DataCallback<RspDiscoverNumType> callback) {
        // The time is sent as a JSON number under dateline, for example {"dateline":1500} for
        // since 1500.
        JsonObject body = new JsonObject();
        body.addProperty("dateline", since);
        GsonManager.getInstance().post(URL_NUMBERS, RspDiscoverNumType.class, callback, body.toString());
    }
}
