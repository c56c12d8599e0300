// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the SDK is not served by any registry).
// There is no WeChat app here: the API reports it as not installed and sends nothing, unless a test has set the
// answer WeChat gives to a sign-in (setSignInAnswer). Then WeChat counts as installed, and a sign-in request starts
// the app's <package>.wxapi.WXEntryActivity with that answer, as WeChat does; handleIntent hands it to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    private static SendAuth.Resp signInAnswer;

    private WXAPIFactory() {
    }

    /** For tests only: WeChat is installed and answers each sign-in with this (null: not installed). */
    public static void setSignInAnswer(SendAuth.Resp answer) {
        signInAnswer = answer;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return signInAnswer != null;
            }

            @Override
            public boolean registerApp(String appId) {
                return signInAnswer != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (signInAnswer == null || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wx_errcode", signInAnswer.errCode)
                        .putExtra("wx_errstr", signInAnswer.errStr)
                        .putExtra("wx_code", signInAnswer.code));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("wx_errcode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("wx_errcode", 0);
                resp.errStr = intent.getStringExtra("wx_errstr");
                resp.code = intent.getStringExtra("wx_code");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
