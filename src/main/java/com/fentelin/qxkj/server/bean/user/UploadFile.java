/*
 * Upload request URL plus fields for the small, middle and big image URLs.
 */
package com.fentelin.qxkj.server.bean.user;

/**
 * UploadFile
 */
public class UploadFile {
    public final static String URL = "user.php?mod=uploadavartar&cmdcode=2";
    public String url_small;
    public String url_middle;
    public String url_big;
}
