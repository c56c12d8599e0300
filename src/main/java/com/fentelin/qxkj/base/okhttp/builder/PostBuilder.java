/*
 * Builds a POST whose body is the content string sent as UTF-8 JSON; MethodBuilder reuses the same
 * media type and content for other verbs.
 */
package com.fentelin.qxkj.base.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST with a JSON string as body.
 */
public class PostBuilder extends RequestBuilder {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Starts empty, so a POST with no content set sends an empty body instead of failing on null.
     */
    protected String content = "";

    public PostBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public Request generateRequest() {
        return newBuilder().post(RequestBody.create(MEDIA_TYPE_JSON, content)).build();
    }
}
