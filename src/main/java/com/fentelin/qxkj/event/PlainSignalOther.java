/*
 * Holds no data at all; the class itself is the only information an instance carries.
 */
package com.fentelin.qxkj.event;

public class PlainSignalOther {

    public PlainSignalOther(){
        
    }
}
