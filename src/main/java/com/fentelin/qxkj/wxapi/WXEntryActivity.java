package com.fentelin.qxkj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.okhttp.callback.RawCallback;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.event.ThirdPartyLoginEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * WeChat starts this with its answer to the sign-in LoginHelper asked for. The answer's code is turned into the
 * account's token and openid at WeChat's sign-in service (AppConfig.WECHAT_API_URL), then into its nickname and
 * picture; they go out as a ThirdPartyLoginEvent (type 1). A refused or cancelled answer, or a failed call, goes
 * out with its message.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private interface Step {
        void next(JSONObject answer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AccountManager.wechatAppId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            post(null, null, resp.errStr);
            return;
        }
        get("sns/oauth2/access_token?appid=" + AccountManager.wechatAppId + "&secret=" + AccountManager.wechatAppSecret
                + "&code=" + ((SendAuth.Resp) resp).code + "&grant_type=authorization_code", new Step() {
            @Override
            public void next(final JSONObject token) {
                get("sns/userinfo?access_token=" + token.optString("access_token") + "&openid="
                        + token.optString("openid"), new Step() {
                    @Override
                    public void next(JSONObject user) {
                        post(token, user, null);
                    }
                });
            }
        });
    }

    /** A call to WeChat's sign-in service; an error answer ({errcode, errmsg}) goes out as the event's message. */
    private static void get(String path, final Step step) {
        GsonManager.getInstance().get(AppConfig.WECHAT_API_URL + path, new RawCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                post(null, null, e.getMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
                JSONObject answer;
                try {
                    answer = new JSONObject((String) response);
                } catch (JSONException e) {
                    post(null, null, e.getMessage());
                    return;
                }
                if (answer.optInt("errcode") != 0) {
                    post(null, null, answer.optString("errmsg"));
                } else {
                    step.next(answer);
                }
            }
        });
    }

    private static void post(JSONObject token, JSONObject user, String message) {
        ThirdPartyLoginEvent event = new ThirdPartyLoginEvent();
        event.type = 1;
        event.success = user != null;
        if (user != null) {
            event.openId = user.optString("openid");
            event.accessToken = token.optString("access_token");
            event.nickname = user.optString("nickname");
            event.avatarUrl = user.optString("headimgurl");
        }
        event.message = message;
        EventBus.getDefault().post(event);
    }
}
