/*
 * Carries one numeric id, set at construction, in a public field.
 */
package com.fentelin.qxkj.event;

/**
 * 只有ID的事件
 */
public class IdEvent {
    public long id;

    public IdEvent(long id){
        this.id = id;
    }
}
