/*
 * One browse record: a user id, a browse count, a creation time and an optional circle member.
 */
package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.server.bean.feed.CircleMember;

public class BrowserData {
    public long uid;
    public int browse_count;
    public long create_time;
    public CircleMember ext_member;

    /**
     * Returns CircleMember.EMPTY instead of null when ext_member is absent, so callers can skip a
     * null check.
     */
    public CircleMember getCircleMember() {
        return null == ext_member ? CircleMember.EMPTY : ext_member;
    }
}
