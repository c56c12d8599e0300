/*
 * Web page screen built on the base web-view activity. The start methods put a URL into the intent
 * along with either a prefix flag or post parameters. loadIntentUrl then builds the final URL,
 * exposes the parameters to the JavaScript bridge, sets up the web view and loads the page.
 * onCreate applies wide-viewport, single-column and overview-mode settings before that load.
 */
package com.fentelin.qxkj.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.WebSettings;

import com.fentelin.qxkj.BaseWebViewActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.JsBridge.ParamProvider;

public class WebViewActivity extends BaseWebViewActivity {

    public static final String EXTRA_LOAD_URL = "load_url";
    public static final String EXTRA_IS_NEED_PREFIX = "is_need_prefix";
    public static final String EXTRA_POST_PARAM = "post_param";

    private PostToParam postParam;

    /**
     * isNeedParam is stored as the prefix flag, and the screen opens without a launch animation.
     */
    public static void start(Context context, String url, boolean isNeedParam) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, url);
        intent.putExtra(EXTRA_IS_NEED_PREFIX, isNeedParam);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * This variant sets no prefix flag, so only the http check decides whether the host is
     * prepended.
     */
    public static void start(Context context, String url, PostToParam postToParam) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, url);
        intent.putExtra(EXTRA_POST_PARAM, postToParam);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        loadIntentUrl();
    }

    protected void loadIntentUrl() {
        // needPrefix, url, webView and jsBridge are fields of the base class.
        needPrefix = getIntent().getBooleanExtra(EXTRA_IS_NEED_PREFIX, false);
        url = getIntent().getStringExtra(EXTRA_LOAD_URL);
        if (needPrefix) {
            url = AppConfig.HOST_URL + url;
        }
        // Any URL not starting with http gets the host prepended, including an already prefixed
        // one; for example "a/b" without the flag becomes AppConfig.HOST_URL + "a/b".
        if (!url.startsWith("http")) {
            url = AppConfig.HOST_URL + url;
        }

        Parcelable postParam = getIntent().getParcelableExtra(EXTRA_POST_PARAM);
        // The bridge gets a provider that returns this activity's stored parameters; without a
        // bridge, the parameters are kept but not exposed.
        if (postParam != null && postParam instanceof PostToParam) {
            this.postParam = (PostToParam) postParam;
            if (this.postParam != null && jsBridge != null) {
                jsBridge.setParamProvider(new ParamProvider() {
                    @Override
                    public PostToParam getPostParam() {
                        return WebViewActivity.this.postParam;
                    }
                });
            }
        }

        // Setup runs before loadUrl so that it applies to the first load.
        setupWebView(this, url);
        webView.loadUrl(url);
    }
}
