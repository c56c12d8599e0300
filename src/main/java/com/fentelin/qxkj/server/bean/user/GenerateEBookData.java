/*
 * Serializable result of generating an e-book: the topic count, a child uid, the circle's id, type
 * and name, a view link, and the title, text and link used for sharing.
 */
package com.fentelin.qxkj.server.bean.user;

import java.io.Serializable;

/**
 * 精彩涵点生成电子书后台有返回消息 GenerateEBookData
 */
public class GenerateEBookData implements Serializable {

    private static final long serialVersionUID = 1L;
    public int topicscount;
    public long baobaouid;
    public long circleId;
    public int circleType;
    public String circleName;
    public String viewurl;
    public String sharetitle;
    public String sharecontent;
    public String shareurl;
}
