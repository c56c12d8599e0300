/*
 * Checks both feed detail screens against the test backend: paging and replying to comments,
 * liking, deleting a comment, commenting from the sheet, and deleting a feed. setUp starts the
 * backend and logs one user in. Feeds and comments are made through CircleApi and the FeedTests
 * helpers, and the feeds helper reads a feed back from the server to confirm counts and deletion.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {

    @Before
    public void setUp() {
        FeedTests.login(TestBackend.start(), "13800000005");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void circleFeedPagesCommentsTakesRepliesLikesAndDeletesMine() throws Exception {
        long tid = FeedTests.post(FeedTests.follow(2), "周末", "去哪玩", System.currentTimeMillis() / 1000);
        // Comments go straight through CircleApi. The wait on the stored comment count makes sure
        // all 21 exist before the screen loads.
        for (int i = 1; i <= 21; i++) {
            CircleApi.postComment(new CommentInfo(tid, 0, "评论" + i), null);
        }
        TestBackend.waitFor(() -> feeds(tid).commentcount == 21);
        PostToParam param = new PostToParam(2, 0, "");
        param.tid = tid;
        CircleFeedsDetailActivity detail = Robolectric.buildActivity(CircleFeedsDetailActivity.class,
                new Intent().putExtra("key_post_to", param)).setup().get();
        // Row 0 is the feed itself, so 21 rows are the feed plus the first 20 comments; the next
        // page brings the 21st comment.
        TestBackend.waitFor(() -> FeedTests.cards(detail).getCount() == 21);
        FeedTests.pullUp(detail);
        BaseAdapter rows = (BaseAdapter) FeedTests.cards(detail);
        TestBackend.waitFor(() -> rows.getCount() == 22);

        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Tapping a comment row turns the input into a reply to that comment's writer, who here is
        // the logged-in user.
        rows.getView(1, null, list).performClick();
        EditText input = detail.findViewById(R.id.et_content);
        assertEquals("回复13800000005", input.getHint().toString());
        // A blank text is sent first. The count awaited next is 23, one more than 22, so only the
        // non-blank reply is expected to add a row.
        input.setText("  ");
        detail.findViewById(R.id.comment).performClick();
        input.setText("我也去");
        detail.findViewById(R.id.comment).performClick();
        TestBackend.waitFor(() -> rows.getCount() == 23);
        assertEquals("13800000005", ((CommentInfo) rows.getItem(22)).reply_realname);

        // The feed on row 0 is liked, and the new reply on row 22 is deleted by a long-click and
        // the dialog's positive button. The stored feed ends with 21 comments and 1 like.
        rows.getView(0, null, list).findViewById(R.id.feeds_like).performClick();
        rows.getView(22, null, list).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> rows.getCount() == 22);
        Feeds stored = feeds(tid);
        assertEquals(21, stored.commentcount);
        assertEquals(1, stored.likecount);
    }

    @Test
    public void myBabyCircleFeedTakesACommentFromTheSheetAndIsDeleted() {
        long tid = FeedTests.post(FeedTests.circle(0), "", "第一次走路", System.currentTimeMillis() / 1000);
        PostToParam param = new PostToParam(0, 0, "");
        param.tid = tid;
        FeedsDetailActivity detail = Robolectric.buildActivity(FeedsDetailActivity.class,
                new Intent().putExtra("key_post_to", param)).setup().get();
        Adapter rows = FeedTests.cards(detail);
        // Item 0 is the feed, and it stays null until the detail answer arrives.
        TestBackend.waitFor(() -> ((Feeds) rows.getItem(0)) != null);
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        ((BaseAdapter) rows).getView(0, null, list).findViewById(R.id.feeds_operator).performClick();
        // The intent of the comment sheet is kept so the sheet can be opened a second time after
        // the feed is gone.
        Intent sheetIntent = shadowOf(detail).getNextStartedActivity();
        FeedsCommentActivity sheet = Robolectric.buildActivity(FeedsCommentActivity.class, sheetIntent).setup().get();
        ((EditText) sheet.findViewById(R.id.et_content)).setText("真棒");
        sheet.findViewById(R.id.comment).performClick();
        TestBackend.waitFor(() -> rows.getCount() == 2);
        assertEquals("真棒", ((CommentInfo) rows.getItem(1)).content);

        ((BaseAdapter) rows).getView(0, null, list).findViewById(R.id.feeds_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(detail::isFinishing);
        // On the server, the deleted feed comes back without a guid.
        TestBackend.waitFor(() -> feeds(tid).guid == null);

        FeedsCommentActivity late = Robolectric.buildActivity(FeedsCommentActivity.class, sheetIntent).setup().get();
        ((EditText) late.findViewById(R.id.et_content)).setText("晚了");
        late.findViewById(R.id.comment).performClick();
        // String.valueOf keeps the check from failing on a null toast text while the backend's
        // error has not yet arrived.
        TestBackend.waitFor(() -> "话题不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Asks the backend for the feed's detail and waits for the answer. The one-slot array lets the
     * callback hand the result out.
     */
    private static Feeds feeds(long tid) {
        Feeds[] found = {null};
        CircleApi.getFeedsDetail(tid, "", (data, error) -> found[0] = data);
        TestBackend.waitFor(() -> found[0] != null);
        return found[0];
    }
}
