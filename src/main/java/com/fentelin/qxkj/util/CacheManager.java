package com.fentelin.qxkj.util;

import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.server.bean.operation.HomeAdvertisement;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * Values shared between screens: the home advertisements, kept in Preference so that a list
 * fetched on one launch is shown on the next, and the progress (0..100) of the running upload.
 */
public class CacheManager {
    private static final String KEY_HOME_ADVERTISEMENT = "home_advertisement";
    private static final CacheManager instance = new CacheManager();

    private LinkedList<HomeAdvertisement> homeAdvertisement;
    private volatile int qnUpProgress;

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * On login: the upload progress belongs to the previous session.
     */
    public void reset() {
        qnUpProgress = 0;
    }

    /**
     * Null while none was ever fetched.
     */
    public LinkedList<HomeAdvertisement> getHomeAdvertisement() {
        if (homeAdvertisement == null) {
            String json = Preference.getInstance().getPreference().getString(KEY_HOME_ADVERTISEMENT, "");
            homeAdvertisement = GsonManager.getInstance().getGson().fromJson(json,
                    new TypeToken<LinkedList<HomeAdvertisement>>() {
                    }.getType());
        }
        return homeAdvertisement;
    }

    public void setHomeAdvertisement(LinkedList<HomeAdvertisement> list) {
        homeAdvertisement = list;
        Preference.getInstance().getPreference().edit()
                .putString(KEY_HOME_ADVERTISEMENT, GsonManager.getInstance().getGson().toJson(list)).commit();
    }

    public int getQnUpProgress() {
        return qnUpProgress;
    }

    public void setQnUpProgress(int progress) {
        qnUpProgress = progress;
    }
}
