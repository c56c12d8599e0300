package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.view.View;

import com.fentelin.qxkj.ui.feed.FeedsActionHandler;

/**
 * A feed card in a list (item_circle_feeds): bound like the detail header, and a tap on its title,
 * author or body opens the feed.
 */
public class FeedsCardHolder extends FeedsItemBinder {

    public FeedsCardHolder(Context context, View root, final FeedsActionHandler handler) {
        super(context, root, handler);
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handleFeedCardClick(FeedsCardHolder.this, v);
            }
        };
        holder.title.setOnClickListener(open);
        holder.infoLayout.setOnClickListener(open);
        holder.feedsContainer.setOnClickListener(open);
        holder.userLogo.setOnClickListener(open);
    }
}
