package com.fentelin.qxkj.base.server.bean;

import android.text.TextUtils;

/**
 * Stored login credentials: a phone number and password (authtype 0) or a WeChat (1) / QQ (2)
 * authorization. passwordEn is what is sent and kept; password is the in-memory copy that
 * AccountManager blanks before storing.
 */
public class Authority {

    public static final Authority EMPTY = new Authority();

    public String username;
    public String password;
    public String passwordEn;
    public int authtype;
    public String openid;
    public String nickname;
    public String avartarurl;
    public String access_token;
    public String mobile;
    public String yzcode;

    public Authority() {
    }

    public Authority(String username, String passwordEn) {
        this.username = username;
        this.passwordEn = passwordEn;
        this.password = passwordEn;
    }

    public Authority(int authtype, String openid, String nickname, String avartarurl, String access_token) {
        this.authtype = authtype;
        this.openid = openid;
        this.nickname = nickname;
        this.avartarurl = avartarurl;
        this.access_token = access_token;
    }

    /**
     * Usable for a login: a user name and password, or a third-party id.
     */
    public boolean isLegal() {
        if (authtype == 0) {
            return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwordEn);
        }
        return !TextUtils.isEmpty(openid);
    }

    /**
     * Fills whichever of the two password fields came back from storage empty.
     */
    public void setPlaint() {
        if (TextUtils.isEmpty(password)) {
            password = passwordEn;
        } else if (TextUtils.isEmpty(passwordEn)) {
            passwordEn = password;
        }
    }
}
