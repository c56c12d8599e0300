/*
 * Builds an event from a feed task request and writes the request's task status and message onto
 * its feeds.
 */
package com.fentelin.qxkj.event;

import com.fentelin.qxkj.server.request.FeedTaskRequest;
import com.fentelin.qxkj.server.bean.feed.Feeds;

public class FeedsEvent {
    public Feeds feeds;

    public FeedsEvent(FeedTaskRequest request){
        // This is the same Feeds object, not a copy, so the lines below also change the request's
        // feeds.
        this.feeds = request.feeds;
        this.feeds.taskStatus = request.taskStatus;
        this.feeds.taskMessage = request.taskMessage;
        this.feeds.from = 4;
    }
}
