package com.fentelin.qxkj.base.okhttp.builder;

/**
 * A GET of the URL.
 */
public class GetBuilder extends RequestBuilder {
}
