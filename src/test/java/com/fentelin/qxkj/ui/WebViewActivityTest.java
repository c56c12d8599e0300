/*
 * Drives WebViewActivity and PreviewEBookWebActivity under Robolectric and checks what their web
 * views load and which screens they start. open builds a WebViewActivity from a load URL and a
 * prefix flag, and webView fetches the web view whose shadow each check reads. The bridge test
 * calls the JsBridge object that the page sees as "app" directly with action messages. The e-book
 * test passes the book in an extra instead.
 */
package com.fentelin.qxkj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.server.bean.user.GenerateEBookData;
import com.fentelin.qxkj.ui.feed.SocialActivity;
import com.fentelin.qxkj.ui.feed.image.AllPicBrowserActivity;
import com.fentelin.qxkj.ui.shop.ConfirmNoDetailOrderActivity;
import com.fentelin.qxkj.ui.user.PreviewEBookWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebView webView(android.app.Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /**
     * setup() takes the activity through create, start and resume, so the page load has been
     * issued by the time the activity is returned and can be read at once.
     */
    private static WebViewActivity open(String url, boolean prefix) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_LOAD_URL, url).putExtra(WebViewActivity.EXTRA_IS_NEED_PREFIX, prefix);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void relativeUrlsGetTheHost() {
        // A relative path gets AppConfig.HOST_URL in front whether the prefix flag is false or
        // true, so "a.php" loads HOST_URL + "a.php"; a full https URL loads as given.
        assertEquals(AppConfig.HOST_URL + "a.php", shadowOf(webView(open("a.php", false))).getLastLoadedUrl());
        assertEquals(AppConfig.HOST_URL + "b.php", shadowOf(webView(open("b.php", true))).getLastLoadedUrl());
        assertEquals("https://example.org/c", shadowOf(webView(open("https://example.org/c", false))).getLastLoadedUrl());
    }

    @Test
    public void pageCallsReachTheAppByAction() {
        WebViewActivity activity = open("h5.php?mod=show_ebook&circle_id=7", false);
        // The shadow returns the object the activity registered with addJavascriptInterface under
        // the name "app"; calling it here skips the page's script.
        JsBridge bridge = (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("app");
        String[][] calls = {
                {"1", "{packagelabel:'qy',price:99}", ConfirmNoDetailOrderActivity.class.getName()},
                {"2", "{topicscount:3,circleId:7}", PreviewEBookWebActivity.class.getName()},
                {"3", "{shareurl:'http://s',sharetitle:'t'}", SocialActivity.class.getName()}};
        // Actions 1, 2 and 3 must each start one screen. Each intent is taken off the
        // started-activity queue before the next call, so every check sees only its own start.
        for (String[] call : calls) {
            bridge.onAppFunc("{action:" + call[0] + ",para:" + call[1] + "}");
            assertEquals(call[2], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // From here an intent must resolve to an installed activity or the start fails. Action 4
        // targets an app that is not installed, so a toast is expected instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.onAppFunc("{action:4,para:{qq:'12345'}}");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您还没安装手机QQ"));
        bridge.onAppFunc("{action:5,para:{}}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ebookPreviewLoadsTheBookOrOffersToPostPhotos() {
        GenerateEBookData book = new GenerateEBookData();
        book.topicscount = 3;
        book.circleId = 42;
        // With 3 topics and circle 42, the preview loads the show_ebook page after the host, with
        // cmdcode 134 and that circle id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewEBookWebActivity.class).putExtra("ebook", book);
        PreviewEBookWebActivity preview = Robolectric.buildActivity(PreviewEBookWebActivity.class, intent).setup().get();
        assertEquals(AppConfig.HOST_URL + "h5.php?mod=show_ebook&cmdcode=134&circle_id=42",
                shadowOf(webView(preview)).getLastLoadedUrl());
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_book_share, 0);
        assertEquals(SocialActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // The same book is changed to 0 topics and put back. The second preview then shows the
        // no-picture layout, whose OK button starts AllPicBrowserActivity and closes the preview.
        book.topicscount = 0;
        intent.putExtra("ebook", book);
        PreviewEBookWebActivity empty = Robolectric.buildActivity(PreviewEBookWebActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_no_picture).getVisibility());
        empty.findViewById(R.id.bt_ok).performClick();
        assertEquals(AllPicBrowserActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        assertTrue(empty.isFinishing());
    }
}
