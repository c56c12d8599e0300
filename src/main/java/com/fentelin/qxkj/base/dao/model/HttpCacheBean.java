package com.fentelin.qxkj.base.dao.model;

/**
 * Last good answer of a request, keyed by its url plus its params (BaseCacheRepository).
 */
public class HttpCacheBean {

	private String key;
	private String data;

	public HttpCacheBean() {
	}

	public HttpCacheBean(String key, String data) {
		this.key = key;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
