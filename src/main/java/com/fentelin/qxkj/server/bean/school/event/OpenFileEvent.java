package com.fentelin.qxkj.server.bean.school.event;

/**
 * A lesson of the catalog was opened (ctype as in CatalogData, position in the catalog).
 */
public class OpenFileEvent {
    private int ctype;
    private int position;

    public OpenFileEvent(int ctype, int position) {
        this.ctype = ctype;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
