package com.fentelin.qxkj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentelin.qxkj.ui.JsBridge;

/**
 * Base of the app's web screens: finds the web view of the layout (web_view inside web_container, with the
 * wb_loading view shown while a page loads), wires the page's JavaScript to a JsBridge, and hands the toolbar
 * menu's item to shareEbook.
 */
public class BaseWebViewActivity extends BaseCompatActivity {
    /** The name under which pages reach the bridge: window.app.onAppFunc(json). */
    public static final String JS_INTERFACE_NAME = "app";

    protected WebView webView;
    protected View webContainer;
    protected JsBridge jsBridge;
    protected String url;
    protected boolean needPrefix;

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(layoutResId);
        webView = (WebView) findViewById(R.id.web_view);
        webContainer = findViewById(R.id.web_container);
        jsBridge = new JsBridge(this);
    }

    /**
     * Turns on JavaScript and the bridge, and shows wb_loading until the page has loaded.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void setupWebView(Activity activity, String url) {
        this.url = url;
        final View loading = activity.findViewById(R.id.wb_loading);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(jsBridge, JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        shareEbook(item);
    }

    protected void shareEbook(MenuItem item) {
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
