/*
 * Has no fields, so an instance can only be told apart from others by its type.
 */
package com.fentelin.qxkj.event;

public class PlainSignal {
    
    public PlainSignal(){
        
    }
}
