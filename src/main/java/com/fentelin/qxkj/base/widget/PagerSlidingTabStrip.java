/*
 * Horizontally scrolling tab bar bound to a ViewPager. setViewPager registers a page listener and
 * builds one TextView tab per adapter page inside a LinearLayout, and tapping a tab sets the
 * pager's item. Scroll callbacks store the page and fraction and redraw, and onDraw blends the
 * indicator between the current and next tab. On page selection every tab is restyled and the
 * strip scrolls to the selected tab. Style setters called before setViewPager are only stored, and
 * take effect when the tabs are built.
 */
package com.fentelin.qxkj.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of page titles over a ViewPager: tapping a title turns to its page, the selected title takes
 * the selected text colour, and an indicator under it follows the pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    /**
     * Latest values from onPageScrolled: the page at the viewport's left and how far (0 to 1) the
     * pager has moved toward the next one.
     */
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;

    private boolean shouldExpand;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    /**
     * Heights, padding and textSize are pixel values; text is set with COMPLEX_UNIT_PX, so no sp
     * scaling applies.
     */
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int tabPadding = 24;
    private int textSize = 28;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int tabBackgroundResId;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the container stretch to the strip's width, so expanded tabs can
        // share it. setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw,
        // where the indicator is painted.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
                // Scrolls so the selected tab's left edge lines up with the strip's left edge,
                // within the strip's scroll range.
                smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
            }
        });
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so a changed page count or shouldExpand shows up. The
        // pager must already have an adapter when this runs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // With shouldExpand, each tab gets width 0 and weight 1, so the tabs split the
            // container equally. Otherwise each tab is as wide as its title plus padding.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setBackgroundResource(tabBackgroundResId);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The selection is read from the pager itself, so after onPageSelected the new page is
            // highlighted.
            tab.setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Linear blend toward the next tab. At offset 0.25, going from a tab spanning 0-100 to one
        // spanning 100-300, the indicator spans 25 to 150. The last tab has no next tab, so the
        // indicator stays on it.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setColor(indicatorColor);
        // The indicator sits on the bottom edge. The full-width underline is drawn after it, over
        // its lowest underlineHeight pixels.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // There is one divider after every tab but the last, spanning the middle half of the
        // height.
        for (int i = 0; i < count - 1; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, paint);
        }
    }

    /**
     * Changing this alters each tab's layout params, so the tabs are rebuilt rather than only
     * restyled.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Colours and heights used only in onDraw need just a redraw.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        refreshTabs();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        refreshTabs();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        refreshTabs();
    }

    /**
     * Guarded because updateTabStyles reads pager.getCurrentItem(). Without a pager, the stored
     * value waits for the first build.
     */
    private void refreshTabs() {
        if (pager != null) {
            updateTabStyles();
        }
    }
}
