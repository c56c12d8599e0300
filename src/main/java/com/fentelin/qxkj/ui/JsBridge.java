/*
 * Receives messages from page JavaScript through onAppFunc. Each message is a JSON envelope
 * holding an integer action and a para value of JSON text; onAppFunc passes both the raw para text
 * and its parsed object to dispatchAction. dispatchAction maps action codes 1 to 5 to native
 * steps: opening an order confirmation screen, opening an e-book preview, opening a share screen,
 * launching an external chat link, or finishing the hosting activity. The Context given at
 * construction starts the screens and is finished on close. An optional ParamProvider, set
 * afterwards, supplies circle fields that are merged into e-book data.
 */
package com.fentelin.qxkj.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.bean.shop.BookOrderInfo;
import com.fentelin.qxkj.server.bean.user.GenerateEBookData;
import com.fentelin.qxkj.ui.feed.SocialActivity;
import com.fentelin.qxkj.ui.shop.ConfirmNoDetailOrderActivity;
import com.fentelin.qxkj.ui.user.PreviewEBookWebActivity;

import org.json.JSONObject;

/**
 * 与js桥接交互
 */
public class JsBridge {
    /**
     * 下单
     */
    private static final int ACTION_ORDER = 1;
    /**
     * 生成电子书
     */
    private static final int ACTION_EBOOK = 2;
    /**
     * 分享
     */
    private static final int ACTION_SHARE = 3;
    /**
     * QQ界面
     */
    private static final int ACTION_QQ_CHAT = 4;
    /**
     * 关闭Activity
     */
    private static final int ACTION_CLOSE = 5;

    /**
     * Starts each screen, and is finished by the close action only when it is a
     * BaseCompatActivity.
     */
    private Context context;
    /**
     * May stay null, in which case the e-book action skips merging circle details.
     */
    private ParamProvider paramProvider;

    public JsBridge(Context context) {
        this.context = context;
    }

    public void setParamProvider(ParamProvider paramProvider) {
        this.paramProvider = paramProvider;
    }

    /**
     * js桥接交互
     */
    @JavascriptInterface
    public void onAppFunc(String result) {
        // Empty input is ignored. A parse failure, or a para that is not JSON object text, is
        // caught below and only logged, so nothing is dispatched. Example:
        // {"action":5,"para":"{}"} finishes the activity, while a missing para leaves paramData
        // null and no action runs.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int action = 0;
                String jsonparams = "";
                JSONObject paramData = null;
                if (jsonObject != null) {
                    action = jsonObject.optInt("action", 0);
                    jsonparams = jsonObject.optString("para", "");
                }
                if (!TextUtils.isEmpty(jsonparams)) {
                    paramData = new JSONObject(jsonparams);
                }
                if (paramData != null) {
                    dispatchAction(action, jsonparams, paramData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据action值,进行对应操作
     */
    public void dispatchAction(int action, String jsonparams, JSONObject paramData) {
        // Unknown codes, including the default 0 from a missing action, match no case and do
        // nothing.
        switch (action) {
            case ACTION_ORDER:
                // 下单
                String packagelabel = paramData.optString("packagelabel", null);
                double price = paramData.optDouble("price", 0.00d);
                // No order screen opens without a package label; price defaults to 0.0 and number
                // to 1.
                if (!TextUtils.isEmpty(packagelabel)) {
                    BookOrderInfo order = new BookOrderInfo();
                    order.package_label = packagelabel;
                    order.price = price;
                    order.baobao_id = paramData.optInt("baobaouid", 0);
                    order.num = paramData.optInt("number", 1);
                    // The label is lowercased before comparing, so "QY" and "Qy" both get the
                    // first display name; any other label leaves name unset.
                    if (("qy").equals(packagelabel.toLowerCase())) {
                        order.name = "轻盈版";
                    } else if (("zx").equals(packagelabel.toLowerCase())) {
                        order.name = "尊享版";
                    }
                    ConfirmNoDetailOrderActivity.start(context, order);
                }
                break;
            case ACTION_EBOOK:
                // 生成电子书
                try {
                    // The whole para text is mapped by Gson onto GenerateEBookData; a mapping
                    // failure is caught below and no preview opens.
                    GenerateEBookData eBookData = GsonManager.getInstance().getGson().fromJson(jsonparams, GenerateEBookData.class);
                    if (paramProvider != null) {
                        // Circle id, type and name from the provider overwrite any values the page
                        // sent.
                        PostToParam param = paramProvider.getPostParam();
                        eBookData.circleId = param.circleId;
                        eBookData.circleType = param.circleType;
                        eBookData.circleName = param.name;
                    }
                    PreviewEBookWebActivity.start(context, eBookData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_SHARE:
                // 分享
                String shareurl = paramData.optString("shareurl", "");
                String sharetitle = paramData.optString("sharetitle", "");
                String sharecontent = paramData.optString("sharecontent", "");
                // Id and type default to "0" so parsing succeeds when they are absent; a
                // non-numeric value throws NumberFormatException, which is caught in onAppFunc, so
                // no share screen opens.
                String shareid = paramData.optString("shareid", "0");
                String sharetype = paramData.optString("sharetype", "0");
                SocialActivity.start(context, sharetitle, sharecontent, shareurl, -1, Integer.parseInt(sharetype), Integer.parseInt(shareid));
                break;
            case ACTION_QQ_CHAT:
                // QQ免登陆客服
                String number = paramData.optString("qq", "");
                // The chat link is built only for a non-empty number; it starts from the
                // application context, which needs FLAG_ACTIVITY_NEW_TASK because that context is
                // not an activity.
                if (!TextUtils.isEmpty(number)) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number + "&version=1&src_type=web&web_src=oicqzone.com";
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LsgApplication.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // Reached when no installed app handles the link, since startActivity then
                        // throws ActivityNotFoundException.
                        XLTToast.makeText(LsgApplication.getContext(), "您还没安装手机QQ，请电话联系4000000000 ", 1).show();
                        e.printStackTrace();
                    }
                }
                break;
            case ACTION_CLOSE:
                // Other contexts, such as the application context, are left untouched.
                if(context instanceof BaseCompatActivity) {
                    ((BaseCompatActivity)context).finish();
                }
                break;

        }
    }

    /**
     * Supplies the hosting screen's circle details at the moment an e-book request arrives.
     */
    public interface ParamProvider {
        PostToParam getPostParam();
    }
}
