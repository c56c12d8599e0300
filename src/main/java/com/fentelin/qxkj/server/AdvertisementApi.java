/*
 * Fetches home-page advertisements for one ad position. The position number is wrapped in a JSON
 * body and posted to the ad endpoint. The parsed RspHomeAdvertisement and any ApiError are handed
 * to the caller unchanged.
 */
package com.fentelin.qxkj.server;

import com.google.gson.JsonObject;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.bean.operation.RspHomeAdvertisement;

public class AdvertisementApi {
    public static final String ADVERTISEMENT_URL = "user.php?mod=ad&cmdcode=15";

    /**
     * The callback is invoked without a null check, so callers must pass one.
     */
    public static void loadHomeAdvertisements(int type, final ResponseCallback<RspHomeAdvertisement> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("advPosition", type);
        GsonManager.getInstance().request(ADVERTISEMENT_URL, RspHomeAdvertisement.class, new DataCallback<RspHomeAdvertisement>() {
            @Override
            public void onResponse(RspHomeAdvertisement response, ApiError error) {
                callback.onResponse(response, error);
            }
        }, object.toString());
    }
}
