/*
 * Answer to a tracking lookup, with the LogisticsQuery steps held in list.
 */
package com.fentelin.qxkj.server.bean.shop;

import java.util.ArrayList;

/**
 * 物流记录, 由早到晚
 */
public class RecvLogisticsQueryData {
    public ArrayList<LogisticsQuery> list;
}
