package com.fentelin.qxkj.event;

/**
 * A family member's relation or role was changed: the rows showing that member take the new values.
 */
public class FamilyModifiedEvent {
    public long memberId;
    public int attentionType;
    public int gxid;
    public String gxname;

    public FamilyModifiedEvent(long memberId, int attentionType, int gxid, String gxname) {
        this.memberId = memberId;
        this.attentionType = attentionType;
        this.gxid = gxid;
        this.gxname = gxname;
    }
}
