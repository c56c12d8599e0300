/*
 * Base of the request builders: url and tag are set fluently, newBuilder turns them into an OkHttp
 * builder that subclasses finish with their method, and build wraps this builder in a RequestCall
 * that calls generateRequest only when it is executed.
 */
package com.fentelin.qxkj.base.okhttp.builder;

import com.fentelin.qxkj.base.okhttp.request.RequestCall;

import okhttp3.Request;

/**
 * Builds one request; this plain form is a GET of the URL.
 */
public class RequestBuilder {

    protected String url;
    protected Object tag;
    protected int id;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public int getId() {
        return id;
    }

    /**
     * url must be set by the time this runs, since OkHttp rejects a null URL.
     */
    protected Request.Builder newBuilder() {
        return new Request.Builder().url(url).tag(tag);
    }

    public Request generateRequest() {
        return newBuilder().get().build();
    }

    public RequestCall build() {
        return new RequestCall(this);
    }
}
