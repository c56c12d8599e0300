/*
 * Stores cookies in the private "CookiePersistence" preferences: saveAll writes a batch, and
 * loadAll rebuilds every stored cookie when the jar is created. Each stored value holds the
 * cookie's domain and its text, so loading can parse the text against a URL on that host.
 */
package com.fentelin.qxkj.base.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies in SharedPreferences, one entry a cookie, stored in its Set-Cookie form.
 */
public class SharedPrefsCookiePersistor {

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : sharedPreferences.getAll().values()) {
            // Splitting at the first "|" only keeps any "|" inside the cookie text; "a.com|sid=1;
            // path=/" gives host "a.com" and "sid=1; path=/".
            String[] hostAndCookie = ((String) value).split("\\|", 2);
            Cookie cookie = Cookie.parse(new HttpUrl.Builder().scheme("http").host(hostAndCookie[0]).build(),
                    hostAndCookie[1]);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            // The key is name|domain|path, which identifies a cookie, so a newer cookie with the
            // same three values replaces the stored one instead of adding a second entry.
            editor.putString(cookie.name() + "|" + cookie.domain() + "|" + cookie.path(),
                    cookie.domain() + "|" + cookie);
        }
        // apply writes to disk in the background, while the in-memory preferences already show the
        // change.
        editor.apply();
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }
}
