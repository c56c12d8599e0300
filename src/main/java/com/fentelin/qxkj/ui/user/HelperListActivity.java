/*
 * Loads the help center's categories on create and again on reload, then shows one tab per
 * category. Each tab is a HelperArticleFragment holding that category's articles. loadData sends
 * the request, showTabs takes the response, and buildPages turns the category list into matching
 * arrays of titles and fragments, which IndicationViewPager receives together.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentelin.qxkj.BaseEmptyActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.widget.IndicationViewPager;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.HelperData;
import com.fentelin.qxkj.server.bean.user.RspHelperList;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:帮助中心列表
 */
public class HelperListActivity extends BaseEmptyActivity {

    private IndicationViewPager viewPager;

    public static void start(Context context) {
        Intent intent = new Intent(context, HelperListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_helper_list);

        viewPager = (IndicationViewPager) findViewById(R.id.indication_view_pager);
        viewPager.getTabs().setBackgroundColor(Color.WHITE);

        addEmptyViewToContain(viewPager);

        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // State 4 shows while the request is pending.
        showViewState(4);

        UserApi.getHelperList(new DataCallback<RspHelperList>() {
            @Override
            public void onResponse(RspHelperList response, ApiError error) {
                // Tabs are built only when the call succeeds with a body; otherwise no pages are
                // set, and onReload can try again.
                if (error == null && response != null) {
                    showNoData();
                    showTabs(response);
                } else {
                    showLoading();
                }
            }
        });
    }


    /**
     * 设置显示内容
     *
     * @param response
     */
    private void showTabs(RspHelperList response) {

        Object[] result = buildPages(response.getList());
        if (result[0] == null || result[1] == null) {
            return;
        }
        String[] titles = (String[]) result[0];
        Fragment[] fragments = (Fragment[]) result[1];
        viewPager.setData(getSupportFragmentManager(), titles, fragments);
    }

    /**
     * 生成Fragments
     */
    private Object[] buildPages(List<HelperData> datas) {
        // Index i in both arrays comes from category i, so each tab title lines up with its page;
        // an empty category list gives zero tabs.
        String[] titles = new String[datas.size()];
        Fragment[] pagers = new Fragment[datas.size()];

        for (int i = 0; i < datas.size(); ++i) {
            HelperData data = datas.get(i);
            titles[i] = data.getTypename();
            // The cast requires each category's type list to be an ArrayList at runtime; any other
            // List type throws ClassCastException here.
            pagers[i] = HelperArticleFragment
                    .newInstance((ArrayList<HelperData.HelperArticle>) data.getTypelist());
        }

        // Titles go at index 0 and fragments at index 1, the layout that showTabs reads back.
        Object[] ret = new Object[2];
        ret[0] = titles;
        ret[1] = pagers;
        return ret;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_helper_title;
    }


    @Override
    public void onReload(View view) {
        loadData();
    }
}
