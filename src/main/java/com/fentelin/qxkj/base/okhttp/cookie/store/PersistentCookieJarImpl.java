/*
 * Cookie jar for the OkHttp client. The constructor fills the cache from the persistor once, each
 * cookie a response sets goes to both the cache and the persistor, and requests get only those
 * cached cookies that are unexpired and match the URL. The methods are synchronized, so a response
 * saving cookies cannot change the cache while another request iterates over it.
 */
package com.fentelin.qxkj.base.okhttp.cookie.store;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The client's cookie jar: cookies live in the cache and are written through to the persistor, so the session
 * outlives the process.
 */
public class PersistentCookieJarImpl implements CookieJar {

    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJarImpl(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        persistor.saveAll(cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> validCookies = new ArrayList<>();
        for (Cookie cookie : cache) {
            // Expired cookies are skipped here but stay in the cache and in storage.
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                validCookies.add(cookie);
            }
        }
        return validCookies;
    }

    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
