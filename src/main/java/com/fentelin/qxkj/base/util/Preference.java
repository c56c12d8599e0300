/*
 * Singleton wrapper over the SharedPreferences file xlt_pref. mPref is set only by init, and only
 * getRspLoginString checks it for null, so init must receive a Context before any other method is
 * used. The token, the only-Wi-Fi flag and serialized objects are also kept in mCacheMap, and
 * their writers update both the map and the file. Several keys include the current user's uid from
 * AccountManager, so those methods need a logged-in user. Objects are stored as Base64 text of
 * Java serialization.
 */
package com.fentelin.qxkj.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fentelin.qxkj.base.server.AccountManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Preference {
    /**
     * In-memory copies keyed by the preference key; values written directly through
     * getPreference() are not reflected here.
     */
    private Map<String, Object> mCacheMap = new HashMap<String, Object>();
    private static final String KEY_RSPLOGIN_STRINGV3 = "rsplogin_stringv3";
    private static final String KEY_ACCOUNT = "key_account";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_PUSH_TOKEN = "key_push_token";
    private static final String KEY_HAS_PUSH_MSG = "key_has_push_msg";
    public static final String PREF_NAME = "xlt_pref";
    private static final String KEY_USER_ONLY_WIFI = "only_wifi";
    private static final String KEY_WARN_NO_WIFI= "warn_no_wifi";
    private SharedPreferences mPref;

    /**
     * Created eagerly, but unusable until init supplies the preferences file.
     */
    private static Preference mInstance = new Preference();
    private static final String KEY_COOKIES = "cookies";


    private static final String KEY_USERDATA_STRING = "userdata_string";


    /**
     * Mode 0 is MODE_PRIVATE; once the file is open, later calls are ignored.
     */
    public void init(Context context) {
        if (null == mPref) {
            mPref = context.getSharedPreferences(PREF_NAME, 0);
        }
    }

    public static Preference getInstance() {
        return mInstance;
    }

    public SharedPreferences getPreference() {
        return mPref;
    }

    public boolean isOnlyWifi() {
        boolean onlywifi = false;
        try {
            // A null or non-Boolean cache entry throws on unboxing or casting; the empty catch
            // then falls through to reading the file, which defaults to false.
            if (mCacheMap.containsKey(KEY_USER_ONLY_WIFI))
                return (Boolean) mCacheMap.get(KEY_USER_ONLY_WIFI);
        } catch (Exception e) {
        }

        onlywifi = mPref.getBoolean(KEY_USER_ONLY_WIFI, false);
        mCacheMap.put(KEY_USER_ONLY_WIFI, onlywifi);

        return onlywifi;
    }

    public void saveOnlyUserWifi(boolean onlyWifi) {
        mCacheMap.put(KEY_USER_ONLY_WIFI, onlyWifi);
        mPref.edit().putBoolean(KEY_USER_ONLY_WIFI, onlyWifi).commit();
    }

    /**
     * Only ever counts up; needWarnNoWifi is what enforces the limit.
     */
    public void incWarnNoWifi() {
        // 最多提示两次
        int cnt = mPref.getInt(KEY_WARN_NO_WIFI, 0);
        mPref.edit().putInt(KEY_WARN_NO_WIFI, cnt + 1).commit();
    }

    /**
     * True only while only-Wi-Fi is off and fewer than two warnings are recorded; after two
     * incWarnNoWifi calls the count is 2 and this returns false.
     */
    public boolean needWarnNoWifi() {
        if (isOnlyWifi())
            return false;
        int cnt = mPref.getInt(KEY_WARN_NO_WIFI, 0);
        return (cnt < 2);
    }

    public void saveToken(String token) {
        mCacheMap.put(KEY_TOKEN, token);
        mPref.edit().putString(KEY_TOKEN, token).commit();
    }

    public void setDiscoverNum(long discoverNum) {
        mPref.edit().putLong("key_discover_num", discoverNum).commit();
    }

    public long getDiscoverNum() {
        // When nothing has been saved, returns the current time in seconds.
        long num = mPref.getLong("key_discover_num", System.currentTimeMillis() / 1000);
        return num;
    }


    public void setShopLocation_province(String province) {
        mPref.edit().putString("key_shop_location_province", province).commit();
    }

    public String getShopLocation_province() {
        String province = mPref.getString("key_shop_location_province", "");
        return province;
    }

    public void setShopLocation_city(String city) {
        mPref.edit().putString("key_shop_location_city", city).commit();
    }

    public String getShopLocation_city() {
        String city = mPref.getString("key_shop_location_city", "");
        return city;
    }

    public void setShopLocation_area(String area) {
        mPref.edit().putString("key_shop_location_area", area).commit();
    }

    public String getShopLocation_area() {
        String area = mPref.getString("key_shop_location_area", "");
        return area;
    }

    public void setTestSchoolLocation_province(String province) {
        mPref.edit().putString("key_TestSchool_location_province", province).commit();
    }

    public String getTestSchoolLocation_province() {
        String province = mPref.getString("key_TestSchool_location_province", "");
        return province;
    }

    public void setTestSchoolLocation_city(String city) {
        mPref.edit().putString("key_TestSchool_location_city", city).commit();
    }

    public String getTestSchoolLocation_city() {
        String city = mPref.getString("key_TestSchool_location_city", "");
        return city;
    }

    public void setTestSchoolLocation_area(String area) {
        mPref.edit().putString("key_TestSchool_location_area", area).commit();
    }

    public String getTestSchoolLocation_area() {
        String area = mPref.getString("key_TestSchool_location_area", "");
        return area;
    }

    public void setLastOpenCatalogData(long catalogId, String data) {
        // The key joins the catalog id and the current uid, so catalog 12 for uid 7 uses
        // "last_open_catalog_data_12_7".
        String key = "last_open_catalog_data_" + catalogId + "_" + AccountManager.getUserInfo2().getUid();
        mPref.edit().putString(key, data).commit();
    }

    public String getLastOpenCatalogData(long catalogId) {
        String key = "last_open_catalog_data_" + catalogId + "_" + AccountManager.getUserInfo2().getUid();
        return mPref.getString(key, "");
    }

    /**
     * The context is used only for the device UUID fallback when no token is saved; that fallback
     * is cached in memory but not written to the file.
     */
    public String getToken(Context context) {
        String token = "";
        if (mCacheMap.containsKey(KEY_TOKEN)){
            token = (String) mCacheMap.get(KEY_TOKEN);
        }else{
            token = mPref.getString(KEY_TOKEN, SystemUtil.getDeviceUUID(context));
            mCacheMap.put(KEY_TOKEN, token);
        }
        return token;
    }

    public void saveRspLoginString(String rspLoginString) {
        mPref.edit().putString(KEY_RSPLOGIN_STRINGV3, rspLoginString)
                .commit();
    }

    public void removeRspLoginString() {
        mPref.edit().remove(KEY_RSPLOGIN_STRINGV3).commit();
    }

    public String getRspLoginString() {
        // The only reader that works before init, returning an empty string.
        return mPref != null ? mPref.getString(KEY_RSPLOGIN_STRINGV3, "") : "";
    }

    public void saveAuthorityString(String authorityString) {
        mPref.edit().putString(KEY_USERDATA_STRING, authorityString).commit();
    }

    public String getAuthorityString() {
        return mPref.getString(KEY_USERDATA_STRING, "");
    }
    /**
     * Guide flags are stored under the caller's name; true, the default, means the guide still
     * needs to be shown, and setGuideDone writes false.
     */
    public boolean isNeedGuide(String name) {
        return mPref.getBoolean(name, true);
    }
    public boolean isNeedGuide(String name, boolean def) {
        return mPref.getBoolean(name, def);
    }

    public void setGuideDone(String name) {
        mPref.edit().putBoolean(name, false).commit();
    }
    public void setGuideDone(String name, boolean done) {
        mPref.edit().putBoolean(name, done).commit();
    }

    public void setPushMsg(boolean hasmsg) {
        // Prefixed with the uid so each user has a separate flag.
        mPref.edit().putBoolean(AccountManager.getUserInfo2().uid + "_" + KEY_HAS_PUSH_MSG, hasmsg).commit();
    }

    public boolean hasPushMsg() {
        return mPref.getBoolean(AccountManager.getUserInfo2().uid + "_" + KEY_HAS_PUSH_MSG, false);
    }

    public void savePushToken(String pushToken) {
        mPref.edit().putString(KEY_PUSH_TOKEN, pushToken).commit();
    }

    public String getPushToken() {
        return mPref.getString(KEY_PUSH_TOKEN, "");
    }

    /**
     * Returns the cached or deserialized map; when none exists, an empty map is created and
     * stored. Changes the caller makes afterwards live in the cache and reach the file only if the
     * map is saved again.
     */
    public HashMap<String, Integer> getAccount() {
        HashMap<String, Integer> result = (HashMap<String, Integer>) getObject(KEY_ACCOUNT);
        if (null == result) {
            result = new HashMap<String, Integer>();
            saveObject(KEY_ACCOUNT, result);
        }

        return result;
    }
    public void saveCookies() {
    }

    public void initCookies() {
    }

    private void saveObject(String key, Object obj) {
        // The cache is updated before serializing, so the in-memory value stands even when writing
        // to the file fails; null is stored as an empty string.
        mCacheMap.put(key, obj);

        if (null == obj) {
            mPref.edit().putString(key, "").commit();
        }
        else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeObject(obj);
                byte[] buf = bos.toByteArray();
                String base = new String(Base64.encode(buf, Base64.DEFAULT));
                mPref.edit().putString(key, base).commit();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T getObject(String key) {
        Object obj = null;
        if (mCacheMap.containsKey(key))
            obj = mCacheMap.get(key);
        else {
            String base = mPref.getString(key, "");
            byte[] buf = Base64.decode(base.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);

            try {
                ObjectInputStream in = new ObjectInputStream(bis);
                obj = in.readObject();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            mCacheMap.put(key, obj);
        }
        // The cast is unchecked, so a stored object of another type fails with ClassCastException
        // at the caller's assignment.
        return (T) obj;
    }
}
