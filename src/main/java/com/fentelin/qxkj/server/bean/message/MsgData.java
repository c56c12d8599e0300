/*
 * Holds one message row from the list response; its fields are read only through getters.
 * getTipsMsgData builds a local row flagged as tips, with the app name as sender, a fixed text and
 * the current time.
 */
package com.fentelin.qxkj.server.bean.message;

import android.content.Context;

import com.fentelin.qxkj.R;

/**
 * 一条消息
 */
public class MsgData {
    private long dateline;
    /** 0 文字, 1 带图片, 2 不可点击的通知 */
    private int msgtype;
    /** 点击后的操作, 见 CustomMessageData */
    private int omode;
    private String url;
    private String imgurl;
    private String avatar;
    private String nickname;
    private String content;
    /**
     * Marked transient, so Java serialisation and Gson's default settings skip it. It is true only
     * on rows built by getTipsMsgData.
     */
    private transient boolean tips;

    /**
     * The item shown in place of messages when there are none; a tap on it opens the guide.
     */
    public static MsgData getTipsMsgData(Context context) {
        MsgData data = new MsgData();
        data.tips = true;
        data.nickname = context.getString(R.string.app_name);
        data.content = context.getString(R.string.msg_tips_content);
        // Divided by 1000 so it uses the same seconds unit as the server's dateline.
        data.dateline = System.currentTimeMillis() / 1000;
        return data;
    }

    public long getDateline() {
        return dateline;
    }

    public int getMsgType() {
        return msgtype;
    }

    public int getOmode() {
        return omode;
    }

    public String getUrl() {
        return url;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public boolean isTips() {
        return tips;
    }
}
