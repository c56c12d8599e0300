/*
 * Holds one row of the discovery page; number stays 0 until it is set.
 */
package com.fentelin.qxkj.server.bean.discovery;

/**
 * 发现页的一行: 图标, 名称, 未读数
 */
public class Discovery {
    public int imageSrc;
    public String name;
    public int number;

    public Discovery(int imageSrc, String name) {
        this.imageSrc = imageSrc;
        this.name = name;
    }
}
