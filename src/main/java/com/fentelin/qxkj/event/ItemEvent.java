/*
 * Bundles an id, title, content and integer type, each copied from the matching constructor
 * argument into a public field.
 */
package com.fentelin.qxkj.event;

public class ItemEvent {

    public long id;
    public String title;
    public String content;
    public int type;
    
    public ItemEvent(long id, String title, String content, int type){
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
    }
}
