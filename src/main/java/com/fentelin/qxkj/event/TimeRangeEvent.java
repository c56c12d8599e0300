/*
 * Carries an id plus start and end times in public fields; the constructor does not check that the
 * start comes before the end.
 */
package com.fentelin.qxkj.event;

public class TimeRangeEvent {
    public long id;
    public long startTime, endTime;
    
    public TimeRangeEvent(long id, long startTime, long endTime){
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
