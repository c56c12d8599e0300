/*
 * Shows the web page named by the "url" argument inside a pull-to-refresh WebView, with progress
 * shown in a bar and a JsBridge exposed to page scripts as "client". Links to the same host as
 * url, over http or https, load in place, and all other links go to the system as ACTION_VIEW
 * intents. The root view is built once and reused across onCreateView calls. The fragment
 * lifecycle pauses, resumes and finally destroys the WebView, and after destroy it clears a static
 * sConfigCallback field through reflection.
 */
package com.fentelin.qxkj.ui.shop;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.ui.JsBridge;

import java.lang.reflect.Field;

public class GoodsDetailFragment extends BaseCompatFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private PullToRefreshWebView refreshWebView;
	private WebView webView;
	/**
	 * Read from the arguments in onCreateView; it is both the first page loaded and the base host
	 * for isPageHost.
	 */
	String url;
	private View rootView;
	private ProgressBar loadingBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			url = getArguments().getString("url");
		}
		// The view and WebView are built only on the first call, so later calls reuse the loaded
		// page and do not load url again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_shop_detail, container, false);
			setupActionBar(rootView);
			initWebView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, and adding a view that still has one throws
		// IllegalStateException, so the cached view is detached from its old container first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(View rootView){
		loadingBar=  (ProgressBar) rootView.findViewById(R.id.wb_loading);
		// Matches the 0–100 range that WebChromeClient reports in onProgressChanged.
		loadingBar.setMax(100);
		refreshWebView = (PullToRefreshWebView) rootView.findViewById(R.id.help_webview);
		refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// The pull indicator is closed at once rather than when the page finishes, and the
				// reload's progress shows in loadingBar instead.
				refreshWebView.onRefreshComplete();
				if(webView!=null){
					webView.reload();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});
		// 获取WebView实例
		webView = refreshWebView.getRefreshableView();
		WebSettings setting = webView.getSettings();
		setting.setDefaultTextEncodingName("utf-8");
		// With no cache, every load and pull-down reload fetches from the network.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setDomStorageEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setLoadWithOverviewMode(true);

		JsBridge bridge = new JsBridge(getActivity());
		webView.addJavascriptInterface(bridge, "client");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView never follows links by itself. With a base host
				// of "shop", a link to http on host "SHOP" loads here because the hosts match
				// case-insensitively, while a tel: link or another host is sent to an outside app.
				if (isPageHost(url)) {
					webView.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 设置ProgressBar当前进度
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.setProgress(newProgress);
				if(newProgress==100)
					loadingBar.setVisibility(View.GONE);
			}
		});
		if(!TextUtils.isEmpty(url)){
			webView.loadUrl(url);
		}
	}

	private boolean isPageHost(String target) {
		// Returns false when either URL is empty, when the target is not http or https, or when
		// the base has no host; ports and the base scheme are not compared.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
			return false;
		}
		Uri targetUri = Uri.parse(target);
		String scheme = targetUri.getScheme();
		if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		String baseHost = Uri.parse(url).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(targetUri.getHost());
	}

	public static GoodsDetailFragment newInstance(String url){
		GoodsDetailFragment fragment = new GoodsDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// resumeTimers and pauseTimers act on all WebViews in the process. These calls need
		// webView to be set, which only happens after onCreateView has run.
		webView.resumeTimers();
		webView.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		webView.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
		clearBrowserFrameConfig();
	}

	@SuppressWarnings("unchecked")
	private void clearBrowserFrameConfig()
	{
		try {
			if (Build.VERSION.SDK_INT<16) {
				Class clazz = WebView.class;
				Field field = clazz.getDeclaredField("mWebViewCore");
				field = field.getType().getDeclaredField("mBrowserFrame");
				field = field.getType().getDeclaredField("sConfigCallback");
				field.setAccessible(true);
				field.set(null, null);
			}
			else
			{
				Class clazz = Class.forName("android.webkit.BrowserFrame");
				Field field = clazz.getDeclaredField("sConfigCallback");
				if (field!=null) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
