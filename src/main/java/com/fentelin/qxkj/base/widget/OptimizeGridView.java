package com.fentelin.qxkj.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-height grid for list rows. A touch on a cell goes to the OnTouchItemListener, which then
 * handles the whole gesture; a touch on the blank area goes to the OnTouchInvalidPositionListener,
 * whose answer tells whether the grid keeps it (false lets the row beneath take it).
 */
public class OptimizeGridView extends NoScrollGridView {

    public static final OnTouchInvalidPositionListener defaultOnTouchInvalidPositionListener =
            new OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int action) {
                    return false;
                }
            };

    private OnTouchItemListener onTouchItemListener;
    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    public OptimizeGridView(Context context) {
        super(context);
    }

    public OptimizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchItemListener(OnTouchItemListener listener) {
        this.onTouchItemListener = listener;
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.onTouchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (position == INVALID_POSITION) {
            if (onTouchInvalidPositionListener != null) {
                super.onTouchEvent(event);
                return onTouchInvalidPositionListener.onTouchInvalidPosition(event.getActionMasked());
            }
        } else if (onTouchItemListener != null) {
            return onTouchItemListener.onTouchItem(this, position, event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchItemListener {
        boolean onTouchItem(View view, int index, int action);
    }

    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int action);
    }
}
