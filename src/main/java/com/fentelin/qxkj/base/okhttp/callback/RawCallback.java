package com.fentelin.qxkj.base.okhttp.callback;

import okhttp3.Response;

/**
 * Hands over the answer's body as it is, a String.
 */
public abstract class RawCallback extends ResultCallback<Object> {

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
