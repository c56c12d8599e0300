package com.fentelin.qxkj.base.dao.model;

/**
 * Registered with DaoMaster; the app reads none of its fields, so it holds its key only.
 */
public class PhotoPathBean {

	private Long id;

	public PhotoPathBean() {
	}

	public PhotoPathBean(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
