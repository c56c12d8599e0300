/*
 * Holds an int resource id and a URL string, both set by the constructor.
 */
package com.fentelin.qxkj.base.server.bean;

public class FirstIssueData {
	
	public int resId;
	public String url;
	
	public FirstIssueData(int resId, String url){
		this.resId = resId;
		this.url = url;
	}
	
}
