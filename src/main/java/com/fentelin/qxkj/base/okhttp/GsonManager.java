package com.fentelin.qxkj.base.okhttp;

import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.base.okhttp.callback.FileCallback;
import com.fentelin.qxkj.base.okhttp.callback.RawCallback;
import com.fentelin.qxkj.base.okhttp.callback.ResultCallback;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.util.OkHttpException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.Response;

/**
 * The app's JSON calls to its backend. A call POSTs the caller's JSON string to AppConfig.HOST_URL + path
 * (AppConfig.SHOP_URL + path for the shop, the URL as given for TYPE_FULL_URL). The answer is
 * {"code":0,"message":"","data":...}: data is parsed into the caller's class; a code other than 0 and a failed
 * call reach the callback as ApiError. Callbacks run on the main thread.
 */
public class GsonManager {

    public static final int TYPE_HOST = 0;
    public static final int TYPE_SHOP = 1;
    public static final int TYPE_FULL_URL = 2;

    private static volatile GsonManager instance;

    private final Gson gson = new Gson();

    public static GsonManager getInstance() {
        if (instance == null) {
            synchronized (GsonManager.class) {
                if (instance == null) {
                    instance = new GsonManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the HTTP client, with the stored cookies.
     */
    public void init() {
        HttpClientManager.getInstance();
    }

    /**
     * Drops the session: every cookie, kept and stored.
     */
    public void reset() {
        HttpClientManager.getInstance().getCookieJar().clear();
    }

    public Gson getGson() {
        return gson;
    }

    public <T> void post(String path, Class<T> clazz, DataCallback<T> callback, String body) {
        request(TYPE_HOST, path, clazz, callback, body, 0);
    }

    public <T> void postWithTimeout(String path, Class<T> clazz, DataCallback<T> callback, String body, int timeout) {
        request(TYPE_HOST, path, clazz, callback, body, timeout);
    }

    public <T> void postMobile(String path, Class<T> clazz, DataCallback<T> callback, String body) {
        request(TYPE_SHOP, path, clazz, callback, body, 0);
    }

    public <T> void requestShop(String path, Class<T> clazz, DataCallback<T> callback, String body) {
        request(TYPE_SHOP, path, clazz, callback, body, 0);
    }

    public <T> void request(String path, Class<T> clazz, DataCallback<T> callback, String body) {
        request(TYPE_HOST, path, clazz, callback, body, 0);
    }

    public <T> void request(String path, Class<T> clazz, DataCallback<T> callback, String body, int timeout) {
        request(TYPE_HOST, path, clazz, callback, body, timeout);
    }

    public <T> void request(int type, String path, Class<T> clazz, DataCallback<T> callback, String body) {
        request(type, path, clazz, callback, body, 0);
    }

    /**
     * @param timeout milliseconds; 0 keeps the client's
     */
    public <T> void request(int type, String path, Class<T> clazz, DataCallback<T> callback, String body,
                            int timeout) {
        String url = type == TYPE_FULL_URL ? path : (type == TYPE_SHOP ? AppConfig.SHOP_URL : AppConfig.HOST_URL) + path;
        HttpClientManager.newRequestPostBuilder().content(body).url(url).build().timeout(timeout)
                .execute(new GsonCallback<T>(clazz, callback));
    }

    /**
     * Multipart POST to AppConfig.HOST_URL + path: the params as fields and the file under fileKey.
     */
    public <T> void upload(String path, Class<T> clazz, DataCallback<T> callback, Map<String, String> params,
                           String fileKey, File file) {
        HttpClientManager.newRequestFormBuilder().params(params).addFile(fileKey, file)
                .url(AppConfig.HOST_URL + path).build().execute(new GsonCallback<T>(clazz, callback));
    }

    /**
     * GET of a full URL; the callback gets the body as a String.
     */
    public void get(String url, RawCallback callback) {
        HttpClientManager.newRequestBuilderPlain().url(url).build().execute(callback);
    }

    /**
     * GET of a full URL into the callback's file.
     */
    public void download(String url, FileCallback callback, Object tag) {
        HttpClientManager.newRequestBuilderPlain().url(url).tag(tag).build().execute(callback);
    }

    /**
     * Reads the envelope on OkHttp's thread and hands data or ApiError to the DataCallback on the main thread.
     */
    private class GsonCallback<T> extends ResultCallback<Object> {

        private final Class<T> clazz;
        private final DataCallback<T> callback;

        GsonCallback(Class<T> clazz, DataCallback<T> callback) {
            this.clazz = clazz;
            this.callback = callback;
        }

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            ApiError error = gson.fromJson(envelope, ApiError.class);
            if (error.getErrorCode() != 0) {
                return error;
            }
            JsonElement data = envelope.get("data");
            if (clazz == JSONObject.class) {
                return new JSONObject(data.toString());
            }
            if (clazz == Object.class || clazz == String.class) {
                return data == null || data.isJsonNull() ? null
                        : clazz == String.class && data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()
                        ? data.getAsString() : data.toString();
            }
            return gson.fromJson(data, clazz);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            ApiError error = e instanceof OkHttpException ? ((OkHttpException) e).getErrorData() : null;
            if (error == null) {
                // A failed call gets the codes OkHttpException gives: 501 timeout, 503 no network, 502 other
                // network errors, 500 anything else.
                int code = e instanceof SocketTimeoutException ? 501 : e instanceof UnknownHostException ? 503
                        : e instanceof IOException ? 502 : 500;
                Response response = new Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1)
                        .code(code).message("").build();
                error = new OkHttpException(response, e.getMessage()).getErrorData();
            }
            callback.onResponse(null, error);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(Object response, int id) {
            if (response instanceof ApiError) {
                callback.onResponse(null, (ApiError) response);
            } else {
                callback.onResponse((T) response, null);
            }
        }
    }
}
