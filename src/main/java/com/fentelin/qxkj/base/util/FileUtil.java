package com.fentelin.qxkj.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The app's storage places: a root under the app's external files (internal files when there is
 * no external storage), set once at start by initStoragePath.
 */
public class FileUtil {

    private static File rootDir;

    public static void initStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        rootDir = dir != null ? dir : context.getFilesDir();
        rootDir.mkdirs();
    }

    /**
     * Directory of the image disk cache.
     */
    public static String getPicPath() {
        return new File(rootDir, "pic").getAbsolutePath();
    }

    /**
     * The one file a picked or captured picture is left in before it is uploaded.
     */
    public static File getUploadFile() {
        return new File(rootDir, "upload.jpg");
    }

    /**
     * The named directory under the app's external files, created if missing.
     */
    public static File getExternalPath(Context context, String sub) {
        File dir = context.getExternalFilesDir(sub);
        if (dir == null) {
            dir = new File(context.getFilesDir(), sub);
        }
        dir.mkdirs();
        return dir;
    }

    public static String genUploadFileName(String ext) {
        return UUID.randomUUID().toString() + ext;
    }

    public static String getFileNameWithoutExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * Size in bytes of a file, or of everything inside a directory.
     */
    public static long getFileSize(File file) throws Exception {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static boolean copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
