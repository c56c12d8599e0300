/*
 * Has no fields or state; only its type distinguishes it from the other empty classes.
 */
package com.fentelin.qxkj.event;

public class PlainSignalAlt {

    public PlainSignalAlt(){
        
    }
}
