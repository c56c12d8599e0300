/*
 * AccountManager's public calls report back through this, with a null error meaning success.
 */
package com.fentelin.qxkj.base.server;

public interface ResponseCallback<T> {

    void onResponse(T returnData, ApiError error);
}
