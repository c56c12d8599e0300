/*
 * Lets the user invite others by QQ, WeChat or SMS, either to a circle with a server-issued invite
 * code or to the app itself with fixed text. The launch extras pick the mode: a non-zero circleId
 * makes onCreate fetch the code through CircleApi, and type TYPE_APP switches every share button
 * to the app-invite variant. onCreate sets baby, wxApi and tencent before any share, and the share
 * methods use those fields as they are. The fetch callback writes inviteCode and the code view,
 * and the circle-invite shares check inviteCode before reading the code back from the view.
 */
package com.fentelin.qxkj.ui.feed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.BabyData;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.InviteData;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.json.JSONObject;

public class InviteAttentionActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Value of the "type" extra that selects the app-invite shares; any other value, including the
     * default 0, gives circle-invite shares.
     */
    public static final int TYPE_APP = 1;
    /**
     * Circle whose invite code is fetched; 0, the default when the extra is absent, means no fetch
     * runs and the code views are hidden.
     */
    long            circleId;
    private TextView inviteCodeView;
    private TextView refreshView;
    private IWXAPI   wxApi;
    private Tencent  tencent;
    private int shareType;
    /**
     * Assigned only when logged in; its name is formatted into the circle-invite title,
     * description and message text.
     */
    private BabyData baby;
    /**
     * Null until a fetch succeeds and null again after a failed one; hasInviteCode blocks the
     * circle-invite shares on it.
     */
    private String inviteCode;

    /**
     * Puts only a circleId in the Intent, so shareType stays 0 and the QQ, WeChat and SMS buttons
     * send circle invites.
     */
    public static void startForCircle(Context context, long circleId) {
        Intent intent = new Intent(context, InviteAttentionActivity.class);
        intent.putExtra("circleId", circleId);
        context.startActivity(intent);
    }

    /**
     * Puts no circleId in the Intent, so no invite code is fetched; passing TYPE_APP makes the
     * buttons share the app download link instead.
     */
    public static void startForType(Context context, int type) {
        Intent intent = new Intent(context, InviteAttentionActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_attention);
        circleId = getIntent().getLongExtra("circleId", 0);
        shareType = getIntent().getIntExtra("type", 0);
        inviteCodeView = (TextView) findViewById(R.id.tv_invite_code);
        refreshView = (TextView) findViewById(R.id.tv_invite_code_again);
        refreshView.setOnClickListener(this);
        if (isLoggedIn()) {
            baby = AccountManager.getUserInfo2().getBaobaodata();
        }
        // The WeChat client is registered under the app id from AccountManager and the QQ client
        // is built on the application context; both must exist before a share button is handled.
        wxApi = WXAPIFactory.createWXAPI(this, AccountManager.wechatAppId, true);
        wxApi.registerApp(AccountManager.wechatAppId);
        tencent = Tencent.createInstance(AccountManager.qqAppId, getApplicationContext());
        fetchInviteCode();
        // With no circle there is no code to show, so the notice and code views are hidden and the
        // intro text is replaced.
        if (circleId == 0) {
            getProgressDialog();
            TextView introduceView = (TextView) findViewById(R.id.tv_introduce);
            introduceView.setText(getString(R.string.mine_text_invite_intro));
        }
    }

    private void getProgressDialog() {
        findViewById(R.id.tvNotice).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_invite_code).setVisibility(View.INVISIBLE);
    }

    private void fetchInviteCode() {
        // Only circle mode fetches; a call from the refresh button repeats the request and
        // overwrites the earlier result.
        if (circleId != 0) {
            showProgress("正在获取邀请码", true);
            CircleApi.getInviteCode(this.circleId, new ResponseCallback() {
                @Override
                public void onResponse(Object data, ApiError error) {
                    handleInviteCode((InviteData) data, error);
                }

                public void handleInviteCode(InviteData inviteData, ApiError error) {
                    dismissProgress();
                    if (error == null) {
                        // Shares read the code back from this view, but only once a code has been
                        // fetched.
                        inviteCode = inviteData.invitation_code;
                        inviteCodeView.setText(inviteData.invitation_code);
                        refreshView.setVisibility(View.INVISIBLE);
                    } else {
                        // A failed fetch clears any earlier code, so shares are refused until a
                        // refresh succeeds, and the refresh button is shown for retrying.
                        inviteCode = null;
                        inviteCodeView.setText(R.string.circle_get_invite_code_fail);
                        refreshView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.circle_invite_attention;
    }

    @Override
    public void onClick(View v) {
        // Each share button branches on shareType: TYPE_APP sends the fixed app invite, and any
        // other value sends the circle invite, which needs a fetched code.
        switch (v.getId()) {
            case R.id.tv_invite_code_again:
                fetchInviteCode();
                break;
            case R.id.invite_by_qq:
                if (shareType == TYPE_APP) {
                    shareAppToQQ();
                } else {
                    shareInviteToQQ();
                }
                break;
            case R.id.invite_by_wechat:
                if (shareType == TYPE_APP) {
                    shareAppToWeChat();
                } else {
                    shareInviteToWeChat();
                }
                break;
            case R.id.invite_by_phone:
                String permission_sms = Manifest.permission.SEND_SMS;
                // If checkPermissions reports SEND_SMS as available, the SMS screen opens at once;
                // otherwise nothing happens here, and onPermissionsGranted runs the same branch if
                // the result map grants SEND_SMS.
                if (checkPermissions(new String[]{permission_sms})) {
                    if (shareType == TYPE_APP) {
                        sendAppInviteSms();
                    } else {
                        sendInviteSms();
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsGranted(Map<String, Boolean> permissions) {
        // A null or empty result map is ignored; only a Boolean true under SEND_SMS starts the
        // send, so a denial or a map holding only other permissions does nothing.
        if (permissions == null || permissions.size() == 0) return;
        Object value = permissions.get(Manifest.permission.SEND_SMS);
        if (value != null && value instanceof Boolean && (Boolean) value) {
            if (shareType == TYPE_APP) {
                sendAppInviteSms();
            } else {
                sendInviteSms();
            }
        }
    }

    /**
     * Gate for the circle-invite shares: with a null code it shows the failure toast and returns
     * false. In no-circle mode the fetch never runs, so a circle invite always stops here.
     */
    private boolean hasInviteCode() {
        if (inviteCode == null) {
            Toast.makeText(this, R.string.circle_get_invite_code_fail, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void shareInviteToWeChat() {
        if (!hasInviteCode()) return;
        WXTextObject textObj = new WXTextObject();
        textObj.text = getString(R.string.circle_invite_context, baby.name, inviteCodeView.getText(), getString(R.string.circle_download_lsg_url));

        //使用WXWebpageObj
        WXWebpageObject localWXWebpageObj = new WXWebpageObject();
        localWXWebpageObj.webpageUrl = getString(R.string.circle_download_lsg_url);

        WXMediaMessage localWXMediaMessage = new WXMediaMessage();
        localWXMediaMessage.mediaObject = localWXWebpageObj;
        localWXMediaMessage.title = String.format("%s%s", getString(R.string.circle_invite_code), inviteCodeView.getText().toString());
        localWXMediaMessage.description = getString(R.string.circle_invite_description, baby.name);
        // The thumbnail is decoded from the launcher icon resource on every share.
        Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_small);
        localWXMediaMessage.setThumbImage(rawBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction id, so requests sent in different
        // milliseconds get distinct ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = localWXMediaMessage;
        // WXSceneSession sends to a chat conversation rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private void shareInviteToQQ() {
        if (!hasInviteCode()) return;
        // Share parameters go to the QQ SDK as Bundle keys; req_type and cflag are fixed, and the
        // image is a URL made of AppConfig.HOST_URL plus the circle_logo_icon path, whereas WeChat
        // gets a local bitmap.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        String title = String.format("%s%s", getString(R.string.circle_invite_code), inviteCodeView.getText().toString());
        params.putString("title", title);
        params.putString("summary", getString(R.string.circle_invite_description, baby.name));
        params.putString("targetUrl", getString(R.string.circle_download_lsg_url));
        String imageUrl = AppConfig.HOST_URL + getString(R.string.circle_logo_icon);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", getString(R.string.app_name));
        params.putInt("cflag", 2);
        tencent.shareToQQ(this, params, new QQShareListener());
    }

    private void sendInviteSms() {
        if (!hasInviteCode()) return;
        // Opens a messaging compose screen with the body prefilled through the sms_body extra
        // (circle_invite_context with baby name, code and download URL); the user sends the
        // message, not this code.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", getString(R.string.circle_invite_context, baby.name, inviteCodeView.getText(), getString(R.string.circle_download_lsg_url)));
        // The vnd.android-dir/mms-sms MIME type is what routes this ACTION_VIEW intent to an SMS
        // app.
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    //--------------------app invite

    private void shareAppToQQ() {
        // Same parameter layout as the circle QQ share, but with fixed title and summary and no
        // code, so it needs neither inviteCode nor baby.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "一个超好用的应用");
        params.putString("summary", "一个全面释放孩子天性神器");
        params.putString("targetUrl", getString(R.string.circle_download_lsg_url));
        String imageUrl = AppConfig.HOST_URL + getString(R.string.circle_logo_icon);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", getString(R.string.app_name));
        params.putInt("cflag", 2);
        tencent.shareToQQ(this, params, new QQShareListener());
    }

    /**
     * Mirrors shareInviteToWeChat with a hard-coded title and description, linking only to the
     * download URL.
     */
    private void shareAppToWeChat() {
        //使用WXWebpageObj
        WXWebpageObject localWXWebpageObj = new WXWebpageObject();
        localWXWebpageObj.webpageUrl = getString(R.string.circle_download_lsg_url);

        WXMediaMessage localWXMediaMessage = new WXMediaMessage();
        localWXMediaMessage.mediaObject = localWXWebpageObj;
        localWXMediaMessage.title = "一个超好用的应用";
        localWXMediaMessage.description = "一个全面释放孩子天性神器";
        Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_small);
        localWXMediaMessage.setThumbImage(rawBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = localWXMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private void sendAppInviteSms() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The body is a fixed sentence followed by the download URL, so no code check comes before
        // it.
        intent.putExtra("sms_body", "您的好友邀请你加入趣学空间 请打开地址下载:" + getString(R.string.circle_download_lsg_url));
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    /**
     * All IUiListener callbacks are empty, so success, cancel and error go unreported;
     * onJsonComplete only forwards to onJsonResult, which is empty too.
     */
    private class QQShareListener implements IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object result) {
        }

        @Override
        public void onError(UiError e) {
        }

        protected void onJsonResult(JSONObject jsonObject) {
        }

        public void onJsonComplete(JSONObject jsonObject) {
            onJsonResult(jsonObject);
        }
    }
}
