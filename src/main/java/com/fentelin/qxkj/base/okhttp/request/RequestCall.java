package com.fentelin.qxkj.base.okhttp.request;

import com.fentelin.qxkj.base.okhttp.HttpClientManager;
import com.fentelin.qxkj.base.okhttp.builder.RequestBuilder;
import com.fentelin.qxkj.base.okhttp.callback.ResultCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One built request and its OkHttp call, made on the shared client (with its own timeout when one is set).
 */
public class RequestCall {

    private final RequestBuilder request;
    private long timeout;
    private Call call;

    public RequestCall(RequestBuilder request) {
        this.request = request;
    }

    /**
     * Connect, read and write timeout of this call in milliseconds; 0 keeps the client's.
     */
    public RequestCall timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public RequestBuilder getRequest() {
        return request;
    }

    public Call getCall() {
        return call;
    }

    public void execute(ResultCallback callback) {
        HttpClientManager manager = HttpClientManager.getInstance();
        OkHttpClient client = manager.getOkHttpClient();
        if (timeout > 0) {
            client = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        call = client.newCall(request.generateRequest());
        manager.enqueue2(this, callback);
    }
}
