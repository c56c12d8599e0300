/*
 * Carries a single boolean, given to the constructor, in a public field.
 */
package com.fentelin.qxkj.event;

/**
 * boolean事件
 */
public class BooleanEvent {
    public boolean flag;

    public BooleanEvent(boolean flag) {
        this.flag = flag;
    }
}
