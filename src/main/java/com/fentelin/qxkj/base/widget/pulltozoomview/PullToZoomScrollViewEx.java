/*
 * ScrollView holding a vertical LinearLayout: a FrameLayout header, with the zoom view behind the
 * header view, followed by one content view. Each setter removes the view it set before.
 * onTouchEvent tracks drags: while scrolled to the top, a downward drag sets the header's height
 * to its starting height plus half the drag distance. On release or cancel, the header goes back
 * to wrap-content. lastY is -1 whenever no pull is being tracked.
 */
package com.fentelin.qxkj.base.widget.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scroll view with a header over a zoom view (a background image) and the scrolling content
 * below. Pulling down while at the top stretches the header area so the zoom view grows; letting
 * go gives the header its own height back.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private final FrameLayout headerContainer;
    private final LinearLayout rootContainer;
    private View zoomView;
    private View headerView;
    private View contentView;
    private int headerHeight;
    /**
     * -1 means no drag anchor. It is set on a move and cleared on up or cancel.
     */
    private float lastY = -1;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View zoomView) {
        if (this.zoomView != null) {
            headerContainer.removeView(this.zoomView);
        }
        this.zoomView = zoomView;
        // Index 0 puts the zoom view under the header view. Match-parent makes it fill whatever
        // height the container is given, so it grows with the pull.
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        if (this.headerView != null) {
            headerContainer.removeView(this.headerView);
        }
        this.headerView = headerView;
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setScrollContentView(View contentView) {
        if (this.contentView != null) {
            rootContainer.removeView(this.contentView);
        }
        this.contentView = contentView;
        rootContainer.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The anchor and starting height are taken on the first move and again on every
                // move while scrolled down, so a pull counts from the point where the content
                // reached the top.
                if (lastY < 0 || getScrollY() > 0) {
                    lastY = ev.getY();
                    // This is the unstretched height, because it is read before any pull has
                    // changed the params.
                    headerHeight = headerContainer.getHeight();
                }
                float pulled = ev.getY() - lastY;
                if (getScrollY() == 0 && pulled > 0) {
                    // The header grows at half the drag rate: a 100px drag on a 300px header makes
                    // it 350px. Returning true keeps the ScrollView from handling the same move.
                    setHeaderHeight((int) (headerHeight + pulled / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset only when a drag was tracked. WRAP_CONTENT lets the header fall back to
                // its children's own size.
                if (lastY >= 0) {
                    lastY = -1;
                    setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        // Reassigning the params makes the container lay out again at the new height.
        headerContainer.setLayoutParams(params);
    }
}
