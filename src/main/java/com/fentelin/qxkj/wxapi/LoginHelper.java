/*
 * Starts a WeChat or QQ sign-in for the activity given to getInstance. login stores the callback.
 * WeChat gets a SendAuth request, and its answer comes back outside this class. QQ gets the shared
 * listener, which builds the bind parameters or wraps the error and reports through report to the
 * latest callback. The activity must pass getListener() to Tencent.onActivityResultData for QQ's
 * answer to arrive.
 */
package com.fentelin.qxkj.wxapi;

import android.app.Activity;
import android.util.SparseArray;

import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.event.ThirdPartyLoginEvent;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Signs in with WeChat (type 11) or QQ (type 12). There is one helper per type, so the listener
 * handed to Tencent.onActivityResultData is the one the QQ sign-in reports to.
 * WeChat reports through ThirdPartyLoginEvent (type 1), also when it cannot start. QQ reports to
 * the callback: true with the bind parameters (JSON) as the error's message, or false with the
 * reason in the error (null when cancelled).
 */
public class LoginHelper {
    public static final int TYPE_WECHAT = 11;
    public static final int TYPE_QQ = 12;

    /**
     * One helper is kept per type for the process, so repeated getInstance calls with the same
     * type reuse its listener.
     */
    private static final SparseArray<LoginHelper> helpers = new SparseArray<>();

    private final int type;
    /**
     * Replaced on every getInstance call, so login always uses the activity most recently given.
     */
    private Activity activity;
    /**
     * This is set by each login call. An earlier callback no longer hears QQ's answer.
     */
    private ResponseCallback<Boolean> callback;

    private final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // On success QQ passes a JSONObject. A missing openid or token becomes "" through
            // optString.
            JSONObject json = (JSONObject) response;
            JsonObject params = new JsonObject();
            params.addProperty("authtype", 2);
            params.addProperty("openid", json.optString("openid"));
            params.addProperty("access_token", json.optString("access_token"));
            // The current account's user name is sent as mobile, and authtype 2 marks a QQ bind.
            params.addProperty("mobile", AccountManager.getUserInfo2().username);
            params.addProperty("appid", AccountManager.platformId);
            report(true, new ApiError(0, params.toString()));
        }

        @Override
        public void onError(UiError error) {
            // QQ's error code and message are passed through unchanged.
            report(false, new ApiError(error.errorCode, error.errorMessage));
        }

        @Override
        public void onCancel() {
            report(false, null);
        }
    };

    private LoginHelper(int type) {
        this.type = type;
    }

    /**
     * Creates the helper for a type only the first time, and every call updates its activity.
     */
    public static LoginHelper getInstance(Activity activity, int type) {
        LoginHelper helper = helpers.get(type);
        if (helper == null) {
            helper = new LoginHelper(type);
            helpers.put(type, helper);
        }
        // The activity is replaced even for a reused helper, so QQ logs in from the screen that
        // asked.
        helper.activity = activity;
        return helper;
    }

    public void login(ResponseCallback<Boolean> callback) {
        // The callback is stored before branching. A WeChat login stores it as well, even though
        // WeChat reports through the event.
        this.callback = callback;
        if (type == TYPE_WECHAT) {
            // The WeChat API is created with signature checking on.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, AccountManager.wechatAppId, true);
            // A missing WeChat app is reported at once through the event with success unset, and
            // no request is sent.
            if (!api.isWXAppInstalled()) {
                ThirdPartyLoginEvent event = new ThirdPartyLoginEvent();
                event.type = 1;
                event.message = "未安装微信";
                EventBus.getDefault().post(event);
                return;
            }
            // The app id must be registered before sendReq for the request to go to WeChat.
            api.registerApp(AccountManager.wechatAppId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            api.sendReq(req);
        } else {
            // The application context keeps the Tencent instance from holding on to the activity,
            // while login still runs from the activity with scope "all".
            Tencent.createInstance(AccountManager.qqAppId, activity.getApplicationContext()).login(activity, "all", listener);
        }
    }

    /**
     * Hand this to Tencent.onActivityResultData in the activity's onActivityResult.
     */
    public IUiListener getListener() {
        return listener;
    }

    private void report(boolean success, ApiError error) {
        if (callback != null) {
            callback.onResponse(success, error);
        }
    }
}
