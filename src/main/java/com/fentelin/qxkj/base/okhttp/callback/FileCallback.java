/*
 * Streams a response body into a file on the OkHttp thread that calls parseNetworkResponse,
 * creating the target directory when it is missing. After each chunk is written, a progress report
 * is posted through Platform to the main thread. The returned File is the result then handed to
 * onResponse.
 */
package com.fentelin.qxkj.base.okhttp.callback;

import com.fentelin.qxkj.base.okhttp.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the answer's body as destDir/destFileName and hands over that File; the progress (0..1 of total bytes)
 * is reported on the main thread while it downloads.
 */
public abstract class FileCallback extends ResultCallback<Object> {

    private final String destDir;
    private final String destFileName;

    public FileCallback(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public Object parseNetworkResponse(Response response, final int id) throws Exception {
        ResponseBody body = response.body();
        // contentLength is -1 when the server gives no length, which the progress check below
        // turns into 0.
        final long total = body.contentLength();
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream is = body.byteStream();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            is.close();
            throw e;
        }
        try {
            byte[] buf = new byte[2048];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // A final copy is made for each chunk because the posted runnable runs later while
                // sum keeps growing; a 4096-byte body read in two 2048-byte chunks reports 0.5,
                // then 1.0.
                final long finalSum = sum;
                Platform.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(total > 0 ? finalSum * 1.0f / total : 0f, total, id);
                    }
                });
            }
            fos.flush();
            return file;
        } finally {
            is.close();
            fos.close();
        }
    }
}
