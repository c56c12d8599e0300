/*
 * Groups an id, a name and a long time value in public fields that the constructor fills.
 */
package com.fentelin.qxkj.event;

public class NamedTimeEvent {

    public long id;
    public String name;
    public long time;
    
    public NamedTimeEvent(long id, String name, long time){
        this.id = id;
        this.name = name;
        this.time = time;
    }
}
