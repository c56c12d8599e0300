/*
 * Checks the circle edit screen's save. A blank description and one over twenty characters are
 * each refused with a toast; then a new logo written to FileUtil's upload file is saved together
 * with a new description. After the screen finishes, the circle info is read back through
 * CircleApi, and the photo key is fetched from the backend's qiniu path. The backend and a
 * logged-in account are set up before the test and the backend is stopped after it.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CircleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URL;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyCircleActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        FeedTests.login(backend, "13800000015");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void descriptionIsCheckedAndTheNewLogoUploaded() throws Exception {
        long circle = FeedTests.circle(0);
        ModifyCircleActivity edit = Robolectric.buildActivity(ModifyCircleActivity.class,
                new Intent().putExtra("circleId", circle).putExtra("des", "旧的描述")).setup().get();
        EditText description = edit.findViewById(R.id.description);
        // A single space must give the empty-description toast, so whitespace alone counts as
        // empty.
        description.setText(" ");
        edit.findViewById(R.id.save_ok).performClick();
        assertEquals("圈子描述不能为空", ShadowToast.getTextOfLatestToast());
        // Twenty-one characters, one more than the limit named in the toast, must be refused.
        description.setText("一二三四五六七八九十一二三四五六七八九十一");
        edit.findViewById(R.id.save_ok).performClick();
        assertEquals("圈子描述不能超过20个字符", ShadowToast.getTextOfLatestToast());

        // Tapping the logo starts a picker for a result; the picked image does not travel in the
        // result intent but is written to the upload file before the result is delivered.
        edit.findViewById(R.id.user_logo).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(FileUtil.getUploadFile())) {
            // An 8x8 ARGB bitmap compressed to PNG gives a real image file to upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent());
        description.setText("新的描述");
        edit.findViewById(R.id.save_ok).performClick();
        TestBackend.waitFor(edit::isFinishing);

        // A one-element array lets the callback lambda store the result; the wait below polls
        // until it is set.
        CircleInfo[] info = {null};
        CircleApi.getCircleInfo(circle, (data, error) -> info[0] = data);
        TestBackend.waitFor(() -> info[0] != null);
        assertEquals("新的描述", info[0].description);
        // The key is the last segment of the photo URL; a read returning 0 or more shows the
        // backend holds the object.
        String key = info[0].circle_photo.substring(info[0].circle_photo.lastIndexOf('/') + 1);
        assertTrue(new URL(backend.baseUrl() + "qiniu/" + key).openStream().read() >= 0);
    }
}
