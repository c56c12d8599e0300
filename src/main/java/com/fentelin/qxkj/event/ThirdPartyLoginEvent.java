package com.fentelin.qxkj.event;

/**
 * Result of a WeChat (type 1) or QQ (type 2) sign-in: the account's open id and token on success,
 * otherwise a message to show.
 */
public class ThirdPartyLoginEvent {
    public boolean success;
    public int type;
    public String openId;
    public String nickname;
    public String avatarUrl;
    public String accessToken;
    public String message;
}
