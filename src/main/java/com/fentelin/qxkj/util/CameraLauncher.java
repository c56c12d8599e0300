/*
 * Sends the camera app a file URI to write into, then rescales the saved photo in place.
 * launchCamera creates the target file and starts the capture for the given request code. The host
 * activity then calls onCameraReturn or onCameraCancel from its result callback.
 * onSaveInstanceState and onRestoreInstanceState carry the file's path across a recreated
 * activity, so onCameraReturn still finds the photo.
 */
package com.fentelin.qxkj.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fentelin.qxkj.base.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the device's camera into a file of the app's, then scales it down to the
 * size limits and hands it to the listener.
 */
public class CameraLauncher {

    public interface CameraLauncherListener {
        void onImageReady(File file);
    }

    private final Activity activity;
    private final int requestCode;
    private final CameraLauncherListener listener;
    /**
     * This is the file the camera writes to. It is set by launchCamera or restored from a saved
     * state, and onCameraReturn needs it.
     */
    private File file;
    /**
     * A limit of 0 (the default) on either side turns off scaling.
     */
    private int widthLimit, heightLimit;

    public CameraLauncher(Activity activity, int requestCode, CameraLauncherListener listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void setWidthLimit(int widthLimit) {
        this.widthLimit = widthLimit;
    }

    public void setHeightLimit(int heightLimit) {
        this.heightLimit = heightLimit;
    }

    public void launchCamera() {
        // Each launch picks a new upload file name under the app's camera folder, so photos from
        // separate launches do not overwrite each other.
        file = new File(FileUtil.getExternalPath(activity, "camera"), FileUtil.genUploadFileName(".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Deletes the unused target file when the capture is cancelled. Before any launch the file is
     * null and nothing is done.
     */
    public void onCameraCancel() {
        if (file != null) {
            file.delete();
        }
    }

    /** The photo, scaled within the limits, also handed to the listener. */
    public File onCameraReturn() {
        // The first decode reads only the bounds, so the size is known without allocating the full
        // bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Scaling happens only when both limits are set and a side exceeds them. Otherwise the
        // camera's file is handed over unchanged.
        if (widthLimit > 0 && heightLimit > 0 && (options.outWidth > widthLimit || options.outHeight > heightLimit)) {
            options.inJustDecodeBounds = false;
            // The decoder rounds the sample size down to a power of two. For a 2500x1200 photo and
            // 1000x1000 limits, max(2, 1) = 2 decodes a 1250x600 bitmap.
            options.inSampleSize = Math.max(options.outWidth / widthLimit, options.outHeight / heightLimit);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap != null) {
                // Continuing the example, min(1000/1250, 1000/600) = 0.8 gives 1000x480. The
                // max(1, …) keeps both sides at least one pixel.
                float scale = Math.min((float) widthLimit / bitmap.getWidth(), (float) heightLimit / bitmap.getHeight());
                if (scale < 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                            Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                }
                // The scaled JPEG at quality 90 overwrites the original file. On a write error the
                // stack trace is printed and the file is still handed on.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The listener receives the same file that is returned, whether or not it was rescaled.
        listener.onImageReady(file);
        return file;
    }

    /**
     * The path is saved because the activity may be destroyed while the camera app is in front.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (file != null) {
            outState.putString("camera_file", file.getPath());
        }
    }

    /**
     * This must run before onCameraReturn in a recreated activity, or file is still null there.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        String path = savedInstanceState.getString("camera_file");
        if (path != null) {
            file = new File(path);
        }
    }
}
