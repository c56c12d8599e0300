/*
 * A region row with its id, an upid, a name, a level and a display order.
 */
package com.fentelin.qxkj.server.bean.user;

public class RegionData {
    public int id;
    public int upid;
    public String name;
    public int level;
    public int displayorder;
}
