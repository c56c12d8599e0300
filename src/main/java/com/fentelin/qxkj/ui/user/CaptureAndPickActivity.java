/*
 * Offers one chooser with image picking and the camera, copies the returned image into
 * FileUtil.getUploadFile() and hands that file's Uri back to the caller. onCreate launches the
 * chooser and onActivityResult does the copy and then finishes, so the screen lasts for a single
 * round trip.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or pick an image, writes it to the shared upload file
 * (FileUtil.getUploadFile) and returns RESULT_OK with that file's Uri as data.
 */
public class CaptureAndPickActivity extends BaseCompatActivity {

    private static final int REQUEST_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launching only on a fresh start keeps a recreated activity, whose chooser result is
        // still pending, from opening a second chooser.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            Intent chooser = Intent.createChooser(pick, getString(R.string.capture_title));
            // EXTRA_INITIAL_INTENTS puts camera capture into the chooser next to the apps that
            // answer GET_CONTENT.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            startActivityForResult(chooser, REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a different request code or a missing data intent skips saving and goes
        // straight to finish, so the caller gets the default RESULT_CANCELED.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            File file = FileUtil.getUploadFile();
            try {
                if (data.getData() != null) {
                    // picked from the gallery
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // The source is copied in 8 KB chunks until read stops returning a
                        // positive count.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                } else {
                    // taken by the camera, which hands back a small bitmap
                    Bitmap bitmap = data.getParcelableExtra("data");
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
                // This is reached only when the write threw no IOException; after a failure a
                // toast is shown, no result is set and the caller sees RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (IOException e) {
                showShortToast("图片保存失败");
            }
        }
        // Every path ends here, so the activity closes whether or not an image came back.
        finish();
    }
}
