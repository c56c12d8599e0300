/*
 * A Robolectric test shares a circle post, moving screen to screen by building each next activity
 * from the intent the previous one started. It logs in, follows two circles and posts into the
 * first. It then opens that circle's feed screen and taps share on the only card. On the share
 * screen it checks the toasts for WeChat and QQ not being installed, then goes into the
 * share-to-circle screen. That screen must reject a send with no circle chosen and a text over 300
 * characters, and after a valid send the post's title must appear in the second circle.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.bean.feed.PostToParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        FeedTests.login(TestBackend.start(), "13800000014");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void feedIsSharedToAbsentAppsAndIntoAnotherCircle() {
        long age = FeedTests.follow(1);
        long theme = FeedTests.follow(2);
        FeedTests.post(age, "绘本推荐", "好看", System.currentTimeMillis() / 1000);
        // The key_post_to extra tells the feed screen which circle to load; here it points at the
        // first followed circle.
        CircleFeedsActivity circle = Robolectric.buildActivity(CircleFeedsActivity.class,
                new Intent().putExtra("key_post_to", new PostToParam(1, age, ""))).setup().get();
        TestBackend.waitFor(() -> FeedTests.cards(circle).getCount() == 1);
        FeedTests.cardView(circle, 0).findViewById(R.id.feeds_share).performClick();
        // The intent the feed screen tried to start is used to build the share screen, the same
        // way the system would.
        SocialActivity share = Robolectric.buildActivity(SocialActivity.class,
                shadowOf(circle).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.share_wechat).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_qq).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_circle).performClick();

        SocialCircleActivity into = Robolectric.buildActivity(SocialCircleActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        RecyclerView circles = into.findViewById(R.id.recyclerView);
        // The circle list loads asynchronously, so the test waits for its one row before acting on
        // it.
        TestBackend.waitFor(() -> circles.getAdapter().getItemCount() == 1);
        Toolbar bar = into.findViewById(R.id.toolbar);
        // Sending before any circle is ticked must only toast and not post.
        bar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        assertEquals("请选择要发表的圈子", ShadowToast.getTextOfLatestToast());
        // Running the main looper's pending tasks makes sure the list row exists before its check
        // box is read.
        shadowOf(Looper.getMainLooper()).idle();
        circles.getChildAt(0).findViewById(R.id.iv_check).performClick();
        EditText text = into.findViewById(R.id.et_content);
        // A zeroed char[301] with every '\0' replaced gives 301 copies of one character, one over
        // the 300 limit named in the toast.
        text.setText(new String(new char[301]).replace('\0', '好'));
        bar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        assertEquals("输入的内容不能超过300", ShadowToast.getTextOfLatestToast());
        text.setText("推荐给大家");
        bar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        TestBackend.waitFor(() -> "分享到圈子成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second circle's titles must now list the shared post, which shows the share went
        // into the other circle.
        assertEquals("[绘本推荐]", FeedTests.titles(theme));
    }
}
