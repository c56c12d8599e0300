/*
 * Response that can carry both a list of RegionData rows and a list of BabyData entries.
 */
package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.base.server.bean.BabyData;

import java.util.LinkedList;

/**
 * RspObject
 */
public class RspObject {
    public LinkedList<RegionData> list;
    public LinkedList<BabyData> baobaodata;
}
