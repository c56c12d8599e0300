package com.fentelin.qxkj.base.server;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

/**
 * Hands the result of a Qiniu upload to its caller: the key the file is stored under, or the
 * error.
 */
public class QiniuUploadHandler implements UpCompletionHandler {

    /** Qiniu's upload host ("host[:port][/path]"); null leaves the SDK's own zones. */
    public static String upHost = null;

    public interface UploadCallback {
        void onError(int statusCode, ResponseInfo info);

        void onSuccess(String key, ResponseInfo info, JSONObject response);
    }

    private final UploadCallback callback;

    public QiniuUploadHandler(UploadCallback callback) {
        this.callback = callback;
    }

    public static UploadManager getUploadManager() {
        Configuration.Builder builder = new Configuration.Builder();
        if (upHost != null) {
            builder.zone(new FixedZone(new String[]{upHost}));
        }
        return new UploadManager(builder.build());
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info.isOK() && response != null) {
            callback.onSuccess(response.optString("key", key), info, response);
        } else {
            callback.onError(info.statusCode, info);
        }
    }
}
