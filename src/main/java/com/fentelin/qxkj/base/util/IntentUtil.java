package com.fentelin.qxkj.base.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Targets for files handed to the rest of the system.
 */
public class IntentUtil {

    /**
     * A new file in the gallery's pictures folder to save an image to.
     */
    public static File getOutputImageFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qxkj");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + name + ".jpg");
    }
}
