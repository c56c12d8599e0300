/*
 * Drives the feed-posting screens end to end under Robolectric against a local backend that is
 * started, with an account logged in, before each test and stopped after it. The photo test opens
 * a circle screen, picks the photo post type and hands a five-byte temp file back as the picker's
 * result. It then sends, and checks that the circle list shows the finished post and that the
 * backend's qiniu path serves the same bytes. The text test checks the title and content toasts
 * before adding an emoji and sending. The edit test loads an existing post by tid, changes its
 * content and waits for the backend to hold only the new text.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Adapter;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.feed.image.AllPicBrowserActivity;

import com.rockerhieu.emojicon.emoji.Emojicon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;

/**
 * Asynchronous work is never awaited directly: each test hands a condition to TestBackend.waitFor
 * and goes on only once it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsPostTest {
    /**
     * Set in setUp; the photo test uses its baseUrl to read the uploaded bytes back.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        // The backend must be running before login, because login is given the started backend.
        backend = TestBackend.start();
        FeedTests.login(backend, "13800000001");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void photoPostGoesThroughTheQueueAndQiniuIntoTheCircle() throws Exception {
        // Circle id returned by FeedTests.circle(0); the same id goes into the PostToParam, so the
        // new post must appear on this screen.
        long circle = FeedTests.circle(0);
        CircleFeedsActivity circleScreen = Robolectric.buildActivity(CircleFeedsActivity.class,
                new Intent().putExtra("key_post_to", new PostToParam(0, circle, "宝宝圈"))).setup().get();
        ((Toolbar) circleScreen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_post, 0);
        // The post-type dialog is a fragment that shows up after the menu action, so the test
        // waits until the fragment manager finds it by tag before casting it.
        TestBackend.waitFor(() -> circleScreen.getSupportFragmentManager().findFragmentByTag("PostTypeDialog") != null);
        PostTypeDialog dialog = (PostTypeDialog) circleScreen.getSupportFragmentManager().findFragmentByTag("PostTypeDialog");
        dialog.getDialog().findViewById(R.id.main_feeds_photo).performClick();

        // Clicking the photo type starts FeedsPostActivity; that intent is reused to build the
        // real activity so its extras come along.
        Intent postIntent = shadowOf(circleScreen).getNextStartedActivity();
        FeedsPostActivity post = Robolectric.buildActivity(FeedsPostActivity.class, postIntent).setup().get();
        // Right after setup, the post screen asks AllPicBrowserActivity for pictures by
        // startActivityForResult; the test answers that request itself below.
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(AllPicBrowserActivity.class.getName(), pick.getComponent().getClassName());
        // Five known bytes, so the upload can be compared byte for byte at the end.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        MediaBean picked = new MediaBean();
        picked.setPath(photo.getPath());
        ArrayList<MediaBean> chosen = new ArrayList<MediaBean>();
        chosen.add(picked);
        // Delivers the one chosen picture as a RESULT_OK answer to the picker request, under the
        // key the post screen reads.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(FeedsPostActivity.EXTRA_SELECTED_PATH, chosen));
        ((EditText) post.findViewById(R.id.editEmojicon)).setText("第一次春游");
        ((Toolbar) post.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_send, 0);
        // on mobile data the app warns once before uploading; go on
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Adapter of the circle screen opened earlier; the sent post has to show up there.
        Adapter cards = FeedTests.cards(circleScreen);
        // Passes only when there is exactly one card and its taskStatus has reached 5; the content
        // and attachment are read only after that.
        TestBackend.waitFor(() -> cards.getCount() == 1 && ((Feeds) cards.getItem(0)).taskStatus == 5);
        Feeds shown = (Feeds) cards.getItem(0);
        assertEquals("第一次春游", shown.content);
        String url = shown.attachinfo.get(0).filepath;
        // The key is everything after the last slash of the attachment URL; for a URL ending in
        // /abc.png the key is abc.png.
        String key = url.substring(url.lastIndexOf('/') + 1);
        try (InputStream in = new URL(backend.baseUrl() + "qiniu/" + key).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, readAll(in));
        }
    }

    /**
     * Collects the whole stream in 256-byte chunks; the loop ends once read returns 0 or less, so
     * for the five-byte body the first read gives 5 and the next one ends it.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void textPostChecksTitleAndContentAndTakesEmoji() {
        // Circle id returned by FeedTests.follow(2); the 2 is also passed as the first PostToParam
        // argument.
        long circle = FeedTests.follow(2);
        PostToParam to = new PostToParam(2, circle, "亲子阅读");
        // With this mediaType, the send checks below come in order: with both fields empty the
        // title toast appears, and with only a title the content toast appears.
        to.mediaType = 4;
        FeedsPostActivity post = Robolectric.buildActivity(FeedsPostActivity.class,
                new Intent().putExtra("key_post_to", to)).setup().get();
        Toolbar bar = post.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        // The first send, with both fields empty, must stop at the missing-title toast.
        assertEquals(post.getString(R.string.alter_post_title_nothing), ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.et_title)).setText("今天读的书");
        bar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        // With only a title, the send must stop at the missing-content toast.
        assertEquals(post.getString(R.string.alter_post_nothing), ShadowToast.getTextOfLatestToast());

        // The emoji button sits inside the post_type view; the main looper is idled after the
        // click so the emoji panel is built before its GridView is searched.
        post.findViewById(R.id.post_type).findViewById(R.id.ib_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView emojis = FeedTests.find(post.findViewById(R.id.emojicons), GridView.class);
        // Clicking the first emoji into the empty content field must leave exactly that emoji as
        // the field's text.
        shadowOf(emojis).performItemClick(0);
        String emoji = ((Emojicon) emojis.getAdapter().getItem(0)).getEmoji();
        assertEquals(emoji, ((EditText) post.findViewById(R.id.editEmojicon)).getText().toString());
        bar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        // With a title and emoji content, the send passes both checks and the screen finishes.
        assertTrue(post.isFinishing());
        // The titles list is compared in its string form with one entry, so exactly one post with
        // this title must exist in the circle.
        TestBackend.waitFor(() -> FeedTests.titles(circle).equals("[今天读的书]"));
    }

    @Test
    public void editingAFeedChangesIt() {
        long circle = FeedTests.circle(0);
        PostToParam to = new PostToParam(0, circle, "");
        // A tid makes the screen load that post for editing; the post is first created through
        // FeedTests.post with a time in seconds.
        to.tid = FeedTests.post(circle, "", "学会走路", System.currentTimeMillis() / 1000);
        FeedsPostActivity post = Robolectric.buildActivity(FeedsPostActivity.class,
                new Intent().putExtra("key_post_to", to)).setup().get();
        EditText content = post.findViewById(R.id.editEmojicon);
        // The old content arrives asynchronously; setting the new text before it arrives could let
        // the loaded text overwrite it.
        TestBackend.waitFor(() -> content.getText().toString().equals("学会走路"));
        content.setText("学会跑步");
        ((Toolbar) post.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_send, 0);
        // The circle must hold only the edited content, so the edit has to change the post rather
        // than add a second one.
        TestBackend.waitFor(() -> FeedTests.contents(circle).equals("[学会跑步]"));
    }
}
