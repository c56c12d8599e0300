/*
 * Shares a title, a text and a link to WeChat or QQ; a feed can also go to another circle. The
 * static start methods pack their arguments into one Intent. onCreate reads the intent back into
 * fields, turns a relative url into an absolute one, and shows the circle button only when a feed
 * id came along. onClick then sends the share through the chosen channel.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares a feed, a course, a web page or an e-book to WeChat or QQ; a feed can also be shared into
 * my other circles (SocialCircleActivity).
 */
public class SocialActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Filled once in onCreate and read by every share branch in onClick.
     */
    private String title, content, url;
    private long tid, circleId;

    /** from: 0 a feed's page, 1 a circle's feed, 2 a list of feeds. */
    public static void start(Context context, Feeds feeds, int from) {
        // An empty feed title falls back to the circle name. The relative topic path is completed
        // with the host in onCreate.
        Intent intent = intent(context, TextUtils.isEmpty(feeds.title) ? feeds.circle_name : feeds.title, feeds.content,
                "topic.php?mod=gettopic&tid=" + feeds.tid, from);
        // A tid above 0 is what makes the circle-share button visible.
        intent.putExtra("tid", feeds.tid);
        intent.putExtra("circleId", feeds.circle_id);
        context.startActivity(intent);
    }

    public static void startShare(Context context, String title, String content, String url, int from) {
        context.startActivity(intent(context, title, content, url, from));
    }

    /** A course: its picture goes along as the shared page's image. */
    public static void start(Context context, String title, String content, String imageUrl, String url) {
        // Passes -1 as from. imageUrl is the only extra that the QQ branch reads beyond title,
        // content and url.
        Intent intent = intent(context, title, content, url, -1);
        intent.putExtra("imageUrl", imageUrl);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, String content, String url, int from, int shareType,
                             int shareId) {
        Intent intent = intent(context, title, content, url, from);
        intent.putExtra("sharetype", shareType);
        intent.putExtra("shareid", shareId);
        context.startActivity(intent);
    }

    private static Intent intent(Context context, String title, String content, String url, int from) {
        Intent intent = new Intent(context, SocialActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        url = getIntent().getStringExtra("url");
        // Example: "topic.php?mod=gettopic&tid=7" becomes AppConfig.HOST_URL followed by that
        // path. Anything starting with "http", including "https", is kept as it is.
        if (url != null && !url.startsWith("http")) {
            url = AppConfig.HOST_URL + url;
        }
        // The default 0 hides the circle button for every start method except the feed one.
        tid = getIntent().getLongExtra("tid", 0);
        circleId = getIntent().getLongExtra("circleId", 0);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        View circle = findViewById(R.id.share_circle);
        circle.setOnClickListener(this);
        circle.setVisibility(tid > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getTitleRes() {
        return R.string.feeds_share;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_circle) {
            // Finishes right away, handing the rest of the flow to SocialCircleActivity.
            SocialCircleActivity.start(this, tid, circleId);
            finish();
        } else if (id == R.id.share_wechat) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, AccountManager.wechatAppId, true);
            // Without the app installed, a toast shows and the screen stays open; nothing is
            // registered or sent.
            if (!api.isWXAppInstalled()) {
                XLTToast.makeText(this, "未安装微信").show();
                return;
            }
            api.registerApp(AccountManager.wechatAppId);
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = page;
            message.title = title;
            message.description = content;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current milliseconds make each request's transaction string distinct.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // WXSceneSession sends the page to a chat, not to the Moments timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // The screen stays open after sending to WeChat; only the circle and QQ paths close
            // it.
            api.sendReq(req);
        } else if (id == R.id.share_qq) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", content);
            params.putString("targetUrl", url);
            // Only the course start method sets this extra, so the other shares send null here.
            params.putString("imageUrl", getIntent().getStringExtra("imageUrl"));
            params.putString("appName", getString(R.string.app_name));
            Tencent.createInstance(AccountManager.qqAppId, this).shareToQQ(this, params, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // Only a completed QQ share closes the screen. A cancel leaves it open, and an
                    // error shows the SDK's message as a toast.
                    finish();
                }

                @Override
                public void onError(UiError error) {
                    XLTToast.makeText(SocialActivity.this, error.errorMessage).show();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
