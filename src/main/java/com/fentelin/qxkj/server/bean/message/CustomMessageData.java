package com.fentelin.qxkj.server.bean.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentelin.qxkj.ui.WebViewActivity;

/**
 * What a tapped message or ad asks for: op 1 opens the web page at url (a relative one on the app's host),
 * op 2 opens the app's screen whose class name is url.
 */
public class CustomMessageData {
    public static final int OP_PAGE = 1;
    public static final int OP_SCREEN = 2;

    public int op;
    public String url;

    public void opAction(Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (op == OP_PAGE) {
            WebViewActivity.start(context, url, false);
        } else if (op == OP_SCREEN) {
            context.startActivity(new Intent().setClassName(context, url));
        }
    }
}
