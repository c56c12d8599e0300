/*
 * Wraps one SchoolData in a private field with a getter and a setter, so the school can be
 * replaced after construction.
 */
package com.fentelin.qxkj.event;

import com.fentelin.qxkj.base.server.bean.SchoolData;

public class SchoolHolder {

	private SchoolData school;
	public SchoolHolder(SchoolData school){
		this.school = school;
	}
	public SchoolData getSchool(){
		return school;
	}
	public void setSchool(SchoolData school){
		this.school = school;
	}
	
}
