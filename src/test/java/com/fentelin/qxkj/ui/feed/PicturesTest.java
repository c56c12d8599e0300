/*
 * Drives picture picking for posts. In the album test, DeviceMedia is registered as the MediaStore
 * provider and serves one photo, so the album grid has one image. That image is checked, previewed
 * and posted to the circle, and must end up as an attachment marked ADDR_QINIU. In the camera
 * test, the permission request is answered first with camera denied and then with storage denied,
 * and each answer's toast is checked. All three permissions are then granted, bytes are written to
 * the camera's output file, and the preview's result is passed back, so the browser returns that
 * path. answerPermissions answers in the order of CAMERA.
 */
package com.fentelin.qxkj.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.feed.image.AllPicBrowserActivity;
import com.fentelin.qxkj.ui.feed.image.PicturePreviewActivity;
import com.fentelin.qxkj.ui.feed.image.PreviewFragment;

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
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    /**
     * Permissions in the order answerPermissions fills its results: camera first, then the two
     * storage permissions.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        FeedTests.login(TestBackend.start(), "13800000016");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void albumPhotosArePreviewedAndPostedStraightToMyBabyCircle() throws Exception {
        File photo = File.createTempFile("album", ".jpg");
        Files.write(photo.toPath(), new byte[]{9, 8, 7});
        // The static field must be set before the provider is registered, since query builds its
        // row from it.
        DeviceMedia.photo = photo;
        // Registers DeviceMedia under MediaStore's authority so that the album screen's image
        // queries reach it.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        long circle = FeedTests.circle(0);
        CircleFeedsActivity circleScreen = Robolectric.buildActivity(CircleFeedsActivity.class,
                new Intent().putExtra("key_post_to", new PostToParam(0, circle, ""))).setup().get();
        ((Toolbar) circleScreen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_post, 0);
        TestBackend.waitFor(() -> circleScreen.getSupportFragmentManager().findFragmentByTag("PostTypeDialog") != null);
        ((PostTypeDialog) circleScreen.getSupportFragmentManager().findFragmentByTag("PostTypeDialog")).getDialog()
                .findViewById(R.id.main_feeds_gallery).performClick();

        AllPicBrowserActivity pics = Robolectric.buildActivity(AllPicBrowserActivity.class,
                shadowOf(circleScreen).getNextStartedActivity()).setup().get();
        // Confirming with nothing checked must only show a toast.
        pics.findViewById(R.id.confirm).performClick();
        assertEquals(pics.getString(R.string.image_select_nothing), ShadowToast.getTextOfLatestToast());
        GridView grid = pics.findViewById(R.id.grid);
        // The album loads asynchronously; one image is expected because DeviceMedia returns one
        // row.
        TestBackend.waitFor(() -> grid.getAdapter().getCount() == 1);
        // The check view is taken from a row view the adapter builds on the spot, and clicking it
        // selects the photo.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.check).performClick();
        pics.findViewById(R.id.preview).performClick();
        // The preview replaces the browser content, and the wait holds until that fragment is the
        // one in the container.
        TestBackend.waitFor(() -> pics.getSupportFragmentManager().findFragmentById(R.id.fl_pic_browser_content)
                instanceof PreviewFragment);
        pics.findViewById(R.id.confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestBackend.waitFor(pics::isFinishing);
        // The browser finishes, and the circle screen must then show one card whose taskStatus has
        // reached 5.
        TestBackend.waitFor(() -> FeedTests.cards(circleScreen).getCount() == 1
                && ((Feeds) FeedTests.cards(circleScreen).getItem(0)).taskStatus == 5);
        assertEquals(MediaBean.ADDR_QINIU, ((Feeds) FeedTests.cards(circleScreen).getItem(0)).attachinfo.get(0).remote);
    }

    @Test
    public void cameraWaitsForItsPermissionsThenItsPhotoIsPicked() throws Exception {
        PostToParam to = new PostToParam(0, FeedTests.circle(0), "");
        FeedsPostActivity post = Robolectric.buildActivity(FeedsPostActivity.class,
                new Intent().putExtra("key_post_to", to)).setup().get();
        // The post screen starts the picture browser right away, and that intent is reused to
        // build it.
        Intent browse = shadowOf(post).getNextStartedActivityForResult().intent;
        AllPicBrowserActivity pics = Robolectric.buildActivity(AllPicBrowserActivity.class, browse).setup().get();
        GridView grid = pics.findViewById(R.id.grid);
        // Item 0 opens the camera, which first needs CAMERA's permissions; here they are answered
        // by hand.
        shadowOf(grid).performItemClick(0);
        // Camera denied with storage granted gives the camera toast; the next answer flips them
        // and gives the storage toast.
        answerPermissions(pics, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals(pics.getString(R.string.permission_camera_info), ShadowToast.getTextOfLatestToast());
        shadowOf(grid).performItemClick(0);
        answerPermissions(pics, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals(pics.getString(R.string.permission_storage_info), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        shadowOf(grid).performItemClick(0);
        // With all three granted, the click starts ACTION_IMAGE_CAPTURE for a result, carrying an
        // EXTRA_OUTPUT uri.
        Intent camera = shadowOf(pics).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the camera was told to put it, before the camera result is
        // delivered.
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2});
        shadowOf(pics).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // After the camera returns, the browser starts the preview for a result.
        Intent previewIntent = shadowOf(pics).getNextStartedActivityForResult().intent;
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.use).performClick();
        // The preview's own result intent is handed back to the browser, which then finishes with
        // the camera file's path as the first entry under key_selected_path.
        shadowOf(pics).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(pics.isFinishing());
        ArrayList<MediaBean> picked = shadowOf(pics).getResultIntent().getParcelableArrayListExtra("key_selected_path");
        assertEquals(output.getPath(), picked.get(0).getPath());
    }

    /** The device's pictures: one photo. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Set by the album test before registration; query reports it as the single row.
         */
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns the album query may project; the row gives the photo's path, a title, fixed
            // add and modify times, id 1 and the file's size.
            MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.SIZE});
            images.addRow(new Object[]{photo.getPath(), "album", 1500000000L, 1500000000L, 1, photo.length()});
            return images;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        /**
         * Only query returns data; this and the other write methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The user's answer to the camera's permission request: camera, then storage. */
    private static void answerPermissions(BaseCompatActivity screen, int camera, int storage) {
        // The result array has three entries to match CAMERA, and the storage answer is used for
        // both storage permissions.
        screen.onRequestPermissionsResult(BaseCompatActivity.REQUEST_PERMISSIONS, CAMERA, new int[]{camera, storage, storage});
    }
}
