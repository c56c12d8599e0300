/*
 * Wraps one CommentInfo, set at construction and kept in a public field.
 */
package com.fentelin.qxkj.event;

import com.fentelin.qxkj.server.bean.feed.CommentInfo;

/**
 * 评论事件
 */
public class CommentEvent {
    public CommentInfo comment;

    public CommentEvent(CommentInfo comment) {
        this.comment = comment;
    }
}
