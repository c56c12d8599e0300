/*
 * Holds a boolean that is set once at construction and only has a getter.
 */
package com.fentelin.qxkj.event;

public class FlagReader {

	private boolean enabled;
	public FlagReader(boolean enabled){
		this.enabled = enabled;
	}
	public boolean getEnabled(){
		return enabled;
	}
}
