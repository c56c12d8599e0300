/*
 * A RelativeLayout that inflates a layout holding a sliding tab strip and two pagers, a plain
 * ViewPager and an AutoHeightViewPager. setData picks one pager and gives it an inner
 * FragmentPagerAdapter that reads the titles and fragments arrays stored on this view. It then
 * binds the tab strip to that pager, makes the pager visible and styles the tabs. The
 * adapter-only, offscreen-limit and height setters act only on the plain pager.
 */
package com.fentelin.qxkj.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentelin.qxkj.base.R;

public class IndicationViewPager extends RelativeLayout {

    /**
     * These sizes are in the units noted and are turned into pixels in setTabsValue with the
     * metrics held in dm.
     */
    private static final int TABS_TEXT_SIZE = 13; // sp
    private static final int UNDER_LINE_HEIGHT = 1; // dp
    private static final int INDICATOR_HEIGHT = 2; // dp

    private ViewPager viewPager;
    private AutoHeightViewPager autoHeightViewPager;
    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;
    private String[] titles;
    private Fragment[] fragments;
    private IndicationPagerAdapter pagerAdapter;

    public IndicationViewPager(Context context) {
        super(context);
        init(context);
    }

    public IndicationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        dm = context.getResources().getDisplayMetrics();
        View view = LayoutInflater.from(context).inflate(R.layout.indication_viewpager, null);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        autoHeightViewPager = (AutoHeightViewPager) view.findViewById(R.id.auto_pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        addView(view);
    }

    public void setData(FragmentManager fragmentManager, String[] titles, Fragment[] fragments) {
        this.setData(fragmentManager, titles, fragments, false);
    }

    public void setData(FragmentManager fragmentManager, String[] titles, Fragment[] fragments, boolean autoHeight) {
        // Any null argument returns early, leaving the arrays, adapters and tab strip unchanged.
        if (fragmentManager == null || titles == null || fragments == null) {
            return;
        }
        // The adapter indexes titles by fragment position, so titles needs at least
        // fragments.length entries or getPageTitle throws ArrayIndexOutOfBoundsException.
        this.titles = titles;
        this.fragments = fragments;
        pagerAdapter = new IndicationPagerAdapter(fragmentManager);
        // autoHeight decides which pager gets the adapter and the tab strip. The other pager is
        // not touched here.
        if (autoHeight) {
            autoHeightViewPager.setAdapter(pagerAdapter);
            tabs.setViewPager(autoHeightViewPager);
            autoHeightViewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setAdapter(pagerAdapter);
            tabs.setViewPager(viewPager);
            viewPager.setVisibility(View.VISIBLE);
        }

        // The same fixed styling is reapplied on every setData call.
        setTabsValue();
    }

    /**
     * Sets only the plain pager's adapter. The tab strip stays bound to whichever pager setData
     * last gave it.
     */
    public void setData(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    private void setTabsValue() {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        // Each conversion is cast to int, which truncates. At density 1.5 the 1dp underline is
        // 1.5px and becomes 1px, and the 2dp indicator becomes 3px. At scaled density 2.0, 13sp
        // becomes 26px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                UNDER_LINE_HEIGHT, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                INDICATOR_HEIGHT, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                TABS_TEXT_SIZE, dm));
        tabs.setIndicatorColor(Color.parseColor("#3983cc"));
        tabs.setSelectedTextColor(Color.parseColor("#3983cc"));
        tabs.setTabBackground(0);
    }

    public PagerSlidingTabStrip getTabs() {
        return tabs;
    }

    /**
     * The height is in pixels and replaces only the height in the strip's existing layout params.
     */
    public void setTabsHeight(int height) {
        ViewGroup.LayoutParams layoutParams = tabs.getLayoutParams();
        layoutParams.height = height;
        tabs.setLayoutParams(layoutParams);
    }

    public void setViewPageHeight(int height) {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = height;
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Holds no copies of the data: every call reads the enclosing view's current titles and
     * fragments fields, and the page count follows fragments.length.
     */
    private class IndicationPagerAdapter extends FragmentPagerAdapter {

        public IndicationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

}
