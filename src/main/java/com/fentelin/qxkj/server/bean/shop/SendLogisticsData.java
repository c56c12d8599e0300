package com.fentelin.qxkj.server.bean.shop;

import android.net.Uri;

import com.fentelin.qxkj.base.AppConfig;

/**
 * 物流查询请求; url is the whole lookup address, on the shop host.
 */
public class SendLogisticsData {
    public String url;

    public SendLogisticsData(String appKey, String com, String no) {
        url = AppConfig.SHOP_URL + "mobile/logistics.php?key=" + Uri.encode(appKey) + "&com=" + Uri.encode(com)
                + "&no=" + Uri.encode(no);
    }
}
