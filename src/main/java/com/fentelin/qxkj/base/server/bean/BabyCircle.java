/*
 * Plain data holder for one baby circle's fields, all public and mutable with no behaviour; flags
 * such as is_public and is_system are held as ints.
 */
package com.fentelin.qxkj.base.server.bean;

/**
 * 
 * 宝宝圈表
 * 
 */

public class BabyCircle {

    public long circle_id;
    public int circle_type;
    public String circle_name;
    public String description;
    public String age_group;
    public long belong_id;
    public String circle_photo;
    public String circle_bg;
    public int is_public;
    public int is_system;
    public int members_count;
    public int topics_count;
    public String topic_table;
    public int day_topics_count;

    public long create_uid;

}
