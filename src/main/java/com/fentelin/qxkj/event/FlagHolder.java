/*
 * Holds a boolean flag that is set at construction and can be read or changed later.
 */
package com.fentelin.qxkj.event;

public class FlagHolder {

	private boolean enabled;
	public FlagHolder(boolean enabled){
		this.enabled = enabled;
	}
	public boolean getEnabled(){
		return enabled;
	}
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
}
