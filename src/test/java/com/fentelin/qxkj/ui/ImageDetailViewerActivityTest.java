/*
 * Tests the image viewer on a backend serving one picture and missing a second. The title shows
 * the position, "1/2" at the start. The test waits until the failed picture toasts "图片加载失败"
 * ("image failed to load") and the first picture is both in the loader's disk cache and shown. The
 * download button then saves a file of the cached size under the public Pictures folder and toasts
 * its path. Paging on updates the title to "2/2", and a tap on the shown picture finishes the
 * activity.
 */
package com.fentelin.qxkj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailViewerActivityTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void pagesShowPositionSaveTheShownPictureAndToastAFailedOne() {
        TestBackend.start();
        // The image loader is a JVM-wide singleton: set it up again on this test's app and storage.
        ImageLoader.getInstance().destroy();
        // Sets the loader up again on this test's application after destroy.
        ImageLoaderManager.getInstance().initImageLoader(RuntimeEnvironment.getApplication());
        String pic = AppConfig.HOST_URL + "discover/pic.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailViewerActivity.class)
                .putStringArrayListExtra(ImageDetailViewerActivity.EXTRA_IMAGE_LIST,
                        new ArrayList<>(Arrays.asList(pic, AppConfig.HOST_URL + "discover/none.png")));
        ImageDetailViewerActivity activity = Robolectric.buildActivity(ImageDetailViewerActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_picture_preview_title);
        assertEquals("1/2", title.getText().toString());

        // Each page tags its image view with its URL, so this finds the first page's photo.
        ImageView photo = activity.findViewById(R.id.pager).findViewWithTag(pic);
        TestBackend.waitFor(() -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast())
                && ImageLoaderManager.getInstance().getCache(pic).exists() && photo.getDrawable() != null);
        activity.findViewById(R.id.download).performClick();
        // The success string, formatted with an empty argument, is stripped from the toast, and
        // what remains is the saved file's path.
        String saved = ShadowToast.getTextOfLatestToast().replace(activity.getString(R.string.images_download_success, ""), "");
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
        // The saved copy must be as long as the cached file.
        assertEquals(ImageLoaderManager.getInstance().getCache(pic).length(), new File(saved).length());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());

        // a tap on the loaded picture closes the viewer
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap. Idling the looper for a second
        // lets any delayed tap handling run before the check.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
