/*
 * Holds one TASK_BEAN row as six nullable fields in the table's column order, read and written by
 * TaskBeanDao. An insert with a null id gets the new row id, which TaskBeanDao sets through setId.
 */
package com.fentelin.qxkj.base.dao.model;

/**
 * Stored state of a background task (TaskBase.toBean / TaskBase.fromBean).
 */
public class TaskBean {

	private Long id;
	private String type;
	private Integer status;
	private Integer updateTime;
	private String content;
	private String message;

	/**
	 * The empty constructor makes a bean that is filled through the setters. The full one takes
	 * the fields in column order, as TaskBeanDao's readEntity passes them.
	 */
	public TaskBean() {
	}

	public TaskBean(Long id, String type, Integer status, Integer updateTime, String content, String message) {
		this.id = id;
		this.type = type;
		this.status = status;
		this.updateTime = updateTime;
		this.content = content;
		this.message = message;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Integer updateTime) {
		this.updateTime = updateTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
