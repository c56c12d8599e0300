/*
 * Keeps one process-wide OkHttpClient behind a lazily created singleton and hands out fresh
 * request builders. By default the client stores cookies persistently and does not retry on
 * connection failure. enqueue2 runs a RequestCall's call asynchronously and checks the response
 * with the callback. It then parses the response and posts either success or failure to the
 * Platform executor, and always releases the response body. The setters replace the client with a
 * rebuilt copy.
 */
package com.fentelin.qxkj.base.okhttp;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.okhttp.builder.FormBuilder;
import com.fentelin.qxkj.base.okhttp.builder.GetBuilder;
import com.fentelin.qxkj.base.okhttp.builder.HeadBuilder;
import com.fentelin.qxkj.base.okhttp.builder.MethodBuilder;
import com.fentelin.qxkj.base.okhttp.builder.PostBuilder;
import com.fentelin.qxkj.base.okhttp.builder.RequestBuilder;
import com.fentelin.qxkj.base.okhttp.callback.ResultCallback;
import com.fentelin.qxkj.base.okhttp.cookie.store.PersistentCookieJarImpl;
import com.fentelin.qxkj.base.okhttp.cookie.store.SharedPrefsCookiePersistor;
import com.fentelin.qxkj.base.okhttp.request.RequestCall;
import com.fentelin.qxkj.base.util.Exceptions;
import com.fentelin.qxkj.base.util.LoggerInterceptor;
import com.fentelin.qxkj.base.util.OkHttpException;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClientManager {

    public static final long DEFAULT_TIMEOUT = 15 * 1000;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile HttpClientManager instance;
    /**
     * Executor target for every callback, so callers never receive results on OkHttp's network
     * threads.
     */
    private Platform platform;

    /**
     * Not final, because the logger and setter methods swap in a rebuilt client.
     */
    private OkHttpClient okHttpClient;

    /**
     * Verb strings passed to MethodBuilder by the put, delete and patch factories.
     */
    public static class HttpMethod {
        public static final String HEAD = "HEAD";
        public static final String DELETE = "DELETE";
        public static final String PUT = "PUT";
        public static final String PATCH = "PATCH";
    }

    /**
     * A null argument builds the default client. A non-null client is used unchanged, so it gets
     * neither the persistent cookie jar nor the hostname verifier.
     */
    public HttpClientManager(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // Connection failures reach onFailure directly instead of being retried quietly.
            okHttpClientBuilder.retryOnConnectionFailure(false);
            // Keeps cookies in an in-memory SetCookieCache and persists them through
            // SharedPrefsCookiePersistor using the application context.
            okHttpClientBuilder.cookieJar(new PersistentCookieJarImpl(new SetCookieCache(),
                    new SharedPrefsCookiePersistor(XltApplication.getContext())));

            okHttpClientBuilder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates every check to the JDK's default HTTPS hostname verifier.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            this.okHttpClient = okHttpClientBuilder.build();
        } else {
            this.okHttpClient = okHttpClient;
        }
        platform = Platform.get();
    }

    public HttpClientManager addLoggerInterceptor(String tag) {
        // newBuilder copies the existing interceptors, so each call adds one more logger. Two
        // calls log every request twice.
        okHttpClient = getOkHttpClient().newBuilder()
                .addInterceptor(new LoggerInterceptor(tag, false))
                .build();
        return this;
    }

    public HttpClientManager addLoggerInterceptor(String tag, boolean showResponse) {
        okHttpClient = getOkHttpClient().newBuilder()
                .addInterceptor(new LoggerInterceptor(tag, showResponse))
                .build();

        return this;
    }

    /**
     * The argument only matters for the first call in the process. Later calls return the existing
     * instance and ignore it, even if the no-arg version created that instance.
     */
    public static HttpClientManager getInstance(OkHttpClient okHttpClient) {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager(okHttpClient);
                }
            }
        }

        return instance;
    }

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    // Passing null selects the default client built in the constructor.
                    instance = new HttpClientManager(null);
                }
            }
        }

        return instance;
    }

    /**
     * 获取Platform线程池
     */
    public Executor getCallbackExecutor() {
        return platform.defaultCallbackExecutor();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Each factory returns a new builder on every call, so builders never share state.
     */
    public static RequestBuilder newRequestBuilder() {
        return new RequestBuilder();
    }

    public static HeadBuilder newRequestGetBuilder() {
        return new HeadBuilder();
    }

    public static PostBuilder newRequestPostBuilder() {
        return new PostBuilder();
    }

    public static FormBuilder newRequestFormBuilder() {
        return new FormBuilder();
    }

    /**
     * The put, delete and patch factories differ only in the verb string given to MethodBuilder.
     */
    public static MethodBuilder newPutBuilder() {
        return new MethodBuilder(HttpMethod.PUT);
    }

    public static GetBuilder newRequestBuilderPlain() {
        return new GetBuilder();
    }

    public static MethodBuilder newDeleteBuilder() {
        return new MethodBuilder(HttpMethod.DELETE);
    }

    public static MethodBuilder newPatchBuilder() {
        return new MethodBuilder(HttpMethod.PATCH);
    }

    /**
     * 进入异步请求队列
     *
     * @param requestCall       RequestCall
     * @param baseNetWorkCallback Callback
     */
    public void enqueue2(RequestCall requestCall, ResultCallback baseNetWorkCallback) {
        // Substituting CALLBACK_DEFAULT means the code below never has to null-check the callback.
        final ResultCallback finalCallback = (baseNetWorkCallback == null) ? ResultCallback.CALLBACK_DEFAULT : baseNetWorkCallback;
        // Captured once and passed to every callback, so a shared callback can tell concurrent
        // requests apart.
        final int requestId = requestCall.getRequest().getId();
        // Both methods below run on OkHttp's dispatcher thread, and results are handed to the
        // platform executor.
        requestCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendFailResultCallback(call, e, finalCallback, requestId);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // A canceled call that still produced a response is reported as a failure. The
                // body is closed so the connection is released.
                if (call.isCanceled()) {
                    sendFailResultCallback(call, new OkHttpException(response, "取消"), finalCallback, requestId);
                    if (response.body() != null) {
                        response.body().close();
                    }
                    return;
                }
                // The callback decides whether the response is acceptable. If it is rejected, no
                // parsing happens and the error carries the response.
                if (!finalCallback.validateReponse(response, requestId)) {
                    sendFailResultCallback(call, new OkHttpException(response, ""), finalCallback, requestId);
                    if (response.body() != null) {
                        response.body().close();
                    }
                    return;
                }
                try {
                    // Parsing runs here on the background thread, so the UI-side executor only
                    // ever receives the parsed object.
                    Object o = finalCallback.parseNetworkResponse(response, requestId);
                    sendSuccessResultCallback(o, finalCallback, requestId);
                } catch (Exception e) {
                    // Any parse exception becomes an error callback instead of escaping to
                    // OkHttp's thread.
                    sendFailResultCallback(call, e, finalCallback, requestId);
                } finally {
                    // finally closes the body on both the success and the parse-failure paths.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * 获取cookie管理器
     */
    public PersistentCookieJarImpl getCookieJar() {
        // Returns null when the jar is of another type, for example the jar of a client passed to
        // getInstance(client).
        CookieJar cookieJar = okHttpClient.cookieJar();
        if (cookieJar == null)
            Exceptions.illegalArgument("you should invoked okHttpClientBuilder.cookieJar() to set a cookieJar.");
        if (cookieJar instanceof PersistentCookieJarImpl) {
            return (PersistentCookieJarImpl) cookieJar;
        } else
            return null;
    }

    /**
     * 发送失败的回调
     */
    public void sendFailResultCallback(final Call call, final Exception e, final ResultCallback baseNetWorkCallback, final int requestId) {
        // enqueue2 always passes a non-null callback, so this early return only matters for direct
        // callers.
        if (baseNetWorkCallback == null)
            return;

        // onError and then onAfter run in that order on the platform executor, so onAfter marks
        // the end of every failed request.
        platform.execute(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                baseNetWorkCallback.onError(call, e, requestId);
                baseNetWorkCallback.onAfter(requestId);
            }
        });
    }

    /**
     * 发送成功的回调
     */
    public void sendSuccessResultCallback(final Object object, final ResultCallback baseNetWorkCallback, final int requestId) {

        if (baseNetWorkCallback == null)
            return;

        // On success, onResponse and then onAfter run on the platform executor.
        platform.execute(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                baseNetWorkCallback.onResponse(object, requestId);
                baseNetWorkCallback.onAfter(requestId);
            }
        });
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        // Calls already created from the previous client keep its settings. Only calls made from
        // the new client use this verifier.
        okHttpClient = getOkHttpClient().newBuilder()
                .hostnameVerifier(hostnameVerifier)
                .build();
    }

    public void setConnectTimeout(int connectTimeout, TimeUnit timeUnit) {
        // Each timeout setter rebuilds the client and changes one timeout while keeping the rest
        // of the configuration.
        okHttpClient = getOkHttpClient().newBuilder()
                .connectTimeout(connectTimeout, timeUnit)
                .build();
    }

    public void setReadTimeout(int connectTimeout, TimeUnit timeUnit) {
        // The connectTimeout argument here is applied as the read timeout.
        okHttpClient = getOkHttpClient().newBuilder()
                .readTimeout(connectTimeout, timeUnit)
                .build();
    }

    public void setWriteTimeout(int connectTimeout, TimeUnit timeUnit) {
        // The connectTimeout argument here is applied as the write timeout.
        okHttpClient = getOkHttpClient().newBuilder()
                .writeTimeout(connectTimeout, timeUnit)
                .build();
    }

}
