/*
 * Response wrapper carrying the ordered list of home page advertisements.
 */
package com.fentelin.qxkj.server.bean.operation;

import java.util.LinkedList;

/**
 * 获取主页广告接口
 */
public class RspHomeAdvertisement {
    public LinkedList<HomeAdvertisement> list;
}
