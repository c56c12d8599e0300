package com.fentelin.qxkj.server.bean.school.event;

/**
 * A course was joined; position is the row of the list the detail was opened from (-1: none).
 */
public class JoinClassEvent {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
