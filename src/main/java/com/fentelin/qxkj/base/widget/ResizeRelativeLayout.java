/*
 * A RelativeLayout that reports each size change to a single optional listener with the new and
 * old width and height.
 */
package com.fentelin.qxkj.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {
    private OnResizeRelativeListener mListener;

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the superclass has recorded the new size. On the first layout, oldw and oldh
        // are 0. A null listener means no callback.
        if (mListener != null) {
            mListener.OnResizeRelative(w, h, oldw, oldh);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the callbacks.
     */
    public void setOnResizeRelativeListener(
            OnResizeRelativeListener paramOnReSizeRelativeLayoutListener) {
        this.mListener = paramOnReSizeRelativeLayoutListener;
    }

    public static interface OnResizeRelativeListener {
        public abstract void OnResizeRelative(int w, int h, int oldw, int oldh);
    }
}
