package com.fentelin.qxkj.server.bean.message;

import android.content.Context;
import android.text.TextUtils;

import com.fentelin.qxkj.ui.WebViewActivity;

/**
 * What a tapped message or ad asks for: its page at url.
 */
public class CustomMessageData {
    public int op;
    public String url;

    public void opAction(Context context) {
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity.start(context, url, !url.startsWith("http"));
        }
    }
}
