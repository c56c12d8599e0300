/*
 * Request fields for posting a comment on an ordered item: order and goods ids, the text, a user
 * name, a rank and a type.
 */
package com.fentelin.qxkj.server.bean.user;

public class PingjiaParam {
    public final static String URL = "mobile/comment_up.php?cmdcode=59";
    public int order_id;
    public int goods_id;
    public String content;
    public String username;
    public int comment_rank;
    public int comment_type;
}
