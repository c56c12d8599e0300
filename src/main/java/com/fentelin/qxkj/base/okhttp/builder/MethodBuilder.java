package com.fentelin.qxkj.base.okhttp.builder;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A PUT, DELETE or PATCH with a JSON string as body.
 */
public class MethodBuilder extends PostBuilder {

    private final String method;

    public MethodBuilder(String method) {
        this.method = method;
    }

    @Override
    public Request generateRequest() {
        return newBuilder().method(method, RequestBody.create(MEDIA_TYPE_JSON, content)).build();
    }
}
