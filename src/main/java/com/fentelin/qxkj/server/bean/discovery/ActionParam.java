/*
 * Request body for the activity list; DiscoveryApi.getActions sets type.
 */
package com.fentelin.qxkj.server.bean.discovery;

/**
 * 活动列表请求参数
 */
public class ActionParam {
    public String type;
}
