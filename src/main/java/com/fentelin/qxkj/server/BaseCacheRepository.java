package com.fentelin.qxkj.server;

import android.content.Context;

import com.fentelin.qxkj.base.dao.HttpCacheDao;
import com.fentelin.qxkj.base.dao.model.HttpCacheBean;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.DaoManager;
import com.fentelin.qxkj.base.server.DataCallback;

/**
 * The last good answer of each request, kept in the current user's database (type 6) under the
 * request's url plus its params, to show when the request fails.
 */
public class BaseCacheRepository {
    private static final int TYPE_HTTP_CACHE = 6;
    private static BaseCacheRepository instance;

    protected BaseCacheRepository() {
    }

    public static BaseCacheRepository getInstance() {
        if (instance == null) {
            instance = new BaseCacheRepository();
        }
        return instance;
    }

    public void saveCache(String url, String params, String json) {
        DaoManager.getInstance().save(TYPE_HTTP_CACHE, new HttpCacheBean(url + params, json), false);
    }

    public HttpCacheBean getCacheBean(String url, String params) {
        return (HttpCacheBean) DaoManager.getInstance().queryBuilder(TYPE_HTTP_CACHE)
                .where(HttpCacheDao.Properties.Key.eq(url + params)).unique();
    }

    /**
     * Null when nothing is cached.
     */
    public <T> T readCache(String url, String params, Class<T> clazz) {
        HttpCacheBean bean = getCacheBean(url, params);
        return bean == null ? null : GsonManager.getInstance().getGson().fromJson(bean.getData(), clazz);
    }

    /**
     * Hands the cached answer to the callback as a success. False when nothing is cached.
     */
    public <T> boolean deliverCachedResponse(Context context, String url, String params, Class<T> clazz,
                                             DataCallback<T> callback) {
        T cached = readCache(url, params, clazz);
        if (cached == null) {
            return false;
        }
        if (callback != null) {
            callback.onResponse(cached, null);
        }
        return true;
    }
}
