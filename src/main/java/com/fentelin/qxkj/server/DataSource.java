package com.fentelin.qxkj.server;

import com.fentelin.qxkj.base.server.ResponseCallback;

/**
 * A paged list source: load asks the server for one page; getCache gives the last stored copy, or null.
 */
public interface DataSource<T> {

    void load(int page, int pageSize, ResponseCallback<T> callback);

    T getCache();
}
