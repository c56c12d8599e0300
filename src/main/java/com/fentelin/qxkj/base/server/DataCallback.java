/*
 * GsonManager.post delivers one request's parsed data, or an ApiError, through this.
 */
package com.fentelin.qxkj.base.server;

public interface DataCallback<T> {

    void onResponse(T returnData, ApiError error);
}
