package com.fentelin.qxkj.base.server.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 账号信息，登录返回的 member。
 */
public class UserInfo {

    public static final UserInfo EMPTY = new UserInfo();

    public long uid;

    public String username;

    public String realname;

    public String avartar;

    public int gender;

    public int phone_bind;

    public int wxbind;

    public int qqbind;

    public int isbind;

    /**
     * 2 为园长
     */
    public int groupkey;

    public List<BabyData> baobaodata;

    public List<SchoolData> schooldata;

    /**
     * 每个圈子里的身份（圈子 id → 类型，2 为圈主）
     */
    public AttentionTypes attentionType = new AttentionTypes();

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getRealname() {
        return realname;
    }

    /**
     * The first baby, or BabyData.EMPTY when there is none.
     */
    public BabyData getBaobaodata() {
        return baobaodata == null || baobaodata.isEmpty() ? BabyData.EMPTY : baobaodata.get(0);
    }

    /**
     * True when the account data is usable: a real uid and a user name.
     */
    public boolean checkUserInfo() {
        return uid > 0 && !TextUtils.isEmpty(username);
    }

    /**
     * Circle id to attention type, 0 for a circle not listed.
     */
    public static class AttentionTypes extends HashMap<Integer, Integer> {
        public int get(int circleId) {
            Integer type = super.get(circleId);
            return type == null ? 0 : type;
        }
    }
}
