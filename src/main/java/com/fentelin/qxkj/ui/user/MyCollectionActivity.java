/*
 * Shows the user's saved items in two tabs through IndicationViewPager: courses in
 * MyFavoritesFragment and topics in a FeedFragment built with 97. The tab indicator and selected
 * tab text are colored #3983cc.
 */
package com.fentelin.qxkj.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.widget.IndicationViewPager;
import com.fentelin.qxkj.ui.feed.FeedFragment;
import com.fentelin.qxkj.ui.school.MyFavoritesFragment;

public class MyCollectionActivity extends BaseCompatActivity {
    private IndicationViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        viewPager = (IndicationViewPager) findViewById(R.id.indication_view_pager);
        // Titles and fragments are matched by index, so both arrays must keep the same length and
        // order.
        String[] tabs = new String[]{"课程", "话题"};
        Fragment[] fragments = new Fragment[]{MyFavoritesFragment.newInstance(), FeedFragment.newInstance(97)};
        viewPager.setData(getSupportFragmentManager(), tabs, fragments);
        viewPager.getTabs().setIndicatorColor(Color.parseColor("#3983cc"));
        viewPager.getTabs().setSelectedTextColor(Color.parseColor("#3983cc"));
    }

    @Override
    protected int getTitleRes() {
        return R.string.collection_title;
    }
}
