package com.fentelin.qxkj.base.okhttp.builder;

import okhttp3.Request;

/**
 * A HEAD of the URL.
 */
public class HeadBuilder extends RequestBuilder {

    @Override
    public Request generateRequest() {
        return newBuilder().head().build();
    }
}
