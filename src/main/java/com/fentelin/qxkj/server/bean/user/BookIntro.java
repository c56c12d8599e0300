/*
 * Holds a book introduction as a link, a title and a description text.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * BookIntro
 */
public class BookIntro {
    public String url;
    public String title;
    public String desc;
}
