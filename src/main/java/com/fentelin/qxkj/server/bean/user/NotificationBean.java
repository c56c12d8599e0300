/*
 * Plain holder for the data of a system notification: an id, a title, content and ticker text,
 * plus a target Class and a Bundle of extras for the Intent it opens. The three constructors fill
 * progressively more fields, and anything not passed stays null. Every field except the id has a
 * getter and a setter, so a caller can build a minimal bean and fill in the rest before showing
 * it.
 */
package com.fentelin.qxkj.server.bean.user;

import android.os.Bundle;

/**
 * 系统栏提示 NotificationBean
 */
public class NotificationBean {
    /**
     * The only field every constructor sets; title, content and the rest may still be null.
     */
    private int notificationId;
    private String title;
    private String content;
    private String ticker;
    /**
     * A raw Class with no type bound, so nothing here limits which class is stored.
     */
    private Class intentClass;
    /**
     * May be null; the bean only stores it and passes it on through getIntentExtr.
     */
    private Bundle intentExtr;

    /**
     * @param notificationId
     */
    public NotificationBean(int notificationId) {
        super();
        this.notificationId = notificationId;
    }

    /**
     * @param notificationId
     * @param title
     * @param content
     */
    public NotificationBean(int notificationId, String title, String content) {
        super();
        this.notificationId = notificationId;
        this.title = title;
        this.content = content;
    }

    /**
     * @param notificationId
     * @param title
     * @param content
     * @param ticker
     * @param intentClass
     * @param intentExtr
     */
    public NotificationBean(int notificationId, String title, String content, String ticker, Class intentClass,
            Bundle intentExtr) {
        super();
        this.notificationId = notificationId;
        this.title = title;
        this.content = content;
        this.ticker = ticker;
        this.intentClass = intentClass;
        this.intentExtr = intentExtr;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    public Bundle getIntentExtr() {
        return intentExtr;
    }

    public void setIntentExtr(Bundle intentExtr) {
        this.intentExtr = intentExtr;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }
}
