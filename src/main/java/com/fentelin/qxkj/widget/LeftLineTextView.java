/*
 * Draws a filled bar of configurable color and width down the left edge of a TextView, between its
 * top and bottom padding, before the text is drawn. Color and width come from the LeftLineTextView
 * styleable attributes in the XML constructor or from the setters. The one-argument constructor
 * skips attribute reading, so color and width stay 0 and no bar is visible until the setters are
 * used.
 */
package com.fentelin.qxkj.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentelin.qxkj.R;

public class LeftLineTextView extends TextView {

    private int leftLineColor;

    private float leftLineSize;

    public LeftLineTextView(Context context) {
        super(context);
    }

    public LeftLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(leftLineColor);

        // With height 40 and paddings 5 and 5, the bar spans y 5 to 35.
        canvas.drawRect(0, paddingTop, 0 + leftLineSize, getMeasuredHeight() - paddingBottom, paint);

        // The text is drawn after the bar, so it paints over the bar wherever the two overlap.
        super.onDraw(canvas);
    }

    public int getLeftLineColor() {
        return leftLineColor;
    }

    public void setLeftLineColor(int leftLineColor) {
        this.leftLineColor = leftLineColor;
    }

    public float getLeftLineSize() {
        return leftLineSize;
    }

    public void setLeftLineSize(float leftLineSize) {
        this.leftLineSize = leftLineSize;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeftLineTextView);
        // Indices 0 and 1 follow the attribute order in the styleable; the width defaults to 3
        // pixels when the attribute is absent.
        leftLineColor = typedArray.getColor(0,
                context.getResources().getColor(R.color.text_vertical_line));
        leftLineSize = typedArray.getDimensionPixelSize(1, 3);
        typedArray.recycle();
    }
}
