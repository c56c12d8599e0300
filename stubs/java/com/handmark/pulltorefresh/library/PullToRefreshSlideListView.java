// Stand-in for the maker's changed PullToRefresh library, which adds a pull-to-refresh list over the swipe-menu list
// (com.baoyz.swipemenulistview.SwipeMenuListView); the served PullToRefresh 2.1.1 has no such class.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshSlideListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public PullToRefreshSlideListView(Context context) {
        super(context);
    }

    public PullToRefreshSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public LoadingLayout getFooterLoadingView() {
        return getFooterLayout();
    }
}
