package com.fentelin.qxkj.base.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of one HTTP call: the answer is parsed on OkHttp's thread, onResponse/onError and onAfter run on the
 * main thread (HttpClientManager.enqueue2).
 */
public abstract class ResultCallback<T> {

    public static ResultCallback CALLBACK_DEFAULT = new ResultCallback() {

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };

    /**
     * Only a 2xx answer reaches parseNetworkResponse.
     */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void onAfter(int id) {
    }
}
