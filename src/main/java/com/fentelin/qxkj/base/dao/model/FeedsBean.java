/*
 * Holds the fields of one feed entry: a string guid, an integer dtype, several Long ids, a photo
 * time and text content. It has no behavior beyond constructors and plain getters and setters.
 */
package com.fentelin.qxkj.base.dao.model;

public class FeedsBean {

	/**
	 * Every field is a boxed type, so a field that is never set reads back as null rather than
	 * zero.
	 */
	private String guid;
	private Integer dtype;
	private Long bbId;
	private Long classId;
	private Long schoolId;
	private Long catid;
	private Long photoTime;
	private String content;

	public FeedsBean() {
	}

	/**
	 * Sets only guid and leaves every other field null.
	 */
	public FeedsBean(String guid) {
		this.guid = guid;
	}

	/**
	 * Fills all eight fields in declaration order.
	 */
	public FeedsBean(String guid, Integer dtype, Long bbId, Long classId, Long schoolId, Long catid, Long photoTime,
			String content) {
		this.guid = guid;
		this.dtype = dtype;
		this.bbId = bbId;
		this.classId = classId;
		this.schoolId = schoolId;
		this.catid = catid;
		this.photoTime = photoTime;
		this.content = content;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Integer getDtype() {
		return dtype;
	}

	public void setDtype(Integer dtype) {
		this.dtype = dtype;
	}

	public Long getBbId() {
		return bbId;
	}

	public void setBbId(Long bbId) {
		this.bbId = bbId;
	}

	public Long getClassId() {
		return classId;
	}

	public void setClassId(Long classId) {
		this.classId = classId;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public Long getCatid() {
		return catid;
	}

	public void setCatid(Long catid) {
		this.catid = catid;
	}

	public Long getPhotoTime() {
		return photoTime;
	}

	public void setPhotoTime(Long photoTime) {
		this.photoTime = photoTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
