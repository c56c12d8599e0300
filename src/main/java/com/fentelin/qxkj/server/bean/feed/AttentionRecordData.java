/*
 * Holds one follow request with its status and source, parsed from the server.
 */
package com.fentelin.qxkj.server.bean.feed;

/**
 * 关注申请记录
 */
public class AttentionRecordData {
	public long attention_id;
	public long create_time;
	/** 0 待审批，1 已同意，-1 已拒绝 */
	public int attent_status;
	/** 0 邀请码，1 同校，2 手机号 */
	public int attent_sources;
	public CircleMember ext_member;

	/**
	 * Returns the shared CircleMember.EMPTY when no member came with the record, so callers need
	 * no null check.
	 */
	public CircleMember getCircleMember() {
		return ext_member == null ? CircleMember.EMPTY : ext_member;
	}
}
