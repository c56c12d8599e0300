/*
 * Shop search screen with two states: a content area holding hot keywords and stored search
 * history, and a result list of goods. A search starts from the search box, a hot keyword tap, or
 * a history row. Once accepted, each switches to the result list, issues a ShopApi.SearchSource
 * load, and replaces goodsList with any non-empty result. Clearing the search box switches back to
 * the content area. onCreate must run initSearchViews before initHistory, because historyList and
 * searchView are assigned in the former and used by the latter.
 */
package com.fentelin.qxkj.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.BaseListActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.dao.model.SearchCacheBean;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.base.widget.NoScrollGridView;
import com.fentelin.qxkj.server.ClassRepository;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.server.bean.shop.RecvSearchGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvSearchHotGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendSearchHotGoodsData;
import com.fentelin.qxkj.ui.school.adapter.SearchHistoryAdapter;
import com.fentelin.qxkj.ui.shop.adapter.ShopGoodsAdapter;
import com.fentelin.qxkj.ui.shop.adapter.ShopSearchHotAdapter;
import com.fentelin.qxkj.widget.SearchView;
import com.fentelin.qxkj.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsActivity extends BaseListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private SearchView searchView;
    private ListView historyList;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Backs the history adapter; taken from the repository when stored history exists, otherwise
     * an empty list.
     */
    private ArrayList<SearchCacheBean> historyItems;
    private TipsDialog cleanDialog;
    private TextView cleanText;

    private ShopSearchHotAdapter hotWordAdapter;
    private NoScrollGridView hotGrid;
    private ArrayList<String> hotWords;
    /**
     * Shared with listAdapter; every search path clears and refills it in place rather than
     * replacing the reference, so the adapter keeps seeing the same list.
     */
    private ArrayList<GoodsInfo> goodsList;
    /**
     * Visible while no search result is shown; showResultList toggles it opposite to the result
     * list.
     */
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        initSearchViews();
        loadHotWords();
        initHistory();
    }

    private void initSearchViews() {
        contentLayout = (LinearLayout) findViewById(R.id.shop_search_content);

        goodsList = new ArrayList<>();
        // The adapter is created empty and reused for every search; results arrive only through
        // the search callbacks.
        listAdapter = new ShopGoodsAdapter(this, goodsList, 0);
        pullRefreshListView.getRefreshableView().setAdapter(listAdapter);
        pullRefreshListView.setOnItemClickListener(this);

        hotWords = new ArrayList<>();
        hotWordAdapter = new ShopSearchHotAdapter(this);
        hotGrid = (NoScrollGridView) findViewById(R.id.shop_gv_hot);
        hotGrid.setAdapter(hotWordAdapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A hot-keyword tap fills the search box, switches to results and hides the
                // keyboard before loading, so the box shows the query that was run.
                String keyword = hotWordAdapter.getKeyword(position);
                searchView.setSearchText(keyword);
                showResultList(true);
                hideKeyboard(searchView);
                startLoading(new ShopApi.SearchSource(keyword), new ListCallback<RecvSearchGoodsData>() {
                    @Override
                    public void onSuccess(RecvSearchGoodsData data) {
                        // An empty result keeps the previous goods on screen and only shows a
                        // toast; otherwise the list is replaced whole, e.g. five old items and
                        // three new ones leave three.
                        if (data.getList().isEmpty()) {
                            showShortToast("没有符合条件的结果");
                        } else {
                            goodsList.clear();
                            goodsList.addAll(data.getList());
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });
            }
        });
        // The hot-grid listener above reads searchView only when a keyword is tapped, which
        // happens after this assignment has run.
        searchView = (SearchView) findViewById(R.id.shop_search_view);
        searchView.setSearchHint(R.string.shop_hint_search);
        searchView.setSearchType(SearchCacheBean.TYPE_SHOP_SEARCH);
        searchView.setOnSearchCallback(new SearchView.OnSearchCallback() {
            @Override
            public void searchCallback(String kw) {
                // Network is checked before the keyword, so offline users get the network message
                // even for an empty query.
                if (!NetWorkUtils.isNetworkAvailable(SearchGoodsActivity.this)) {
                    showShortToast(getString(R.string.main_disable_network));
                } else {
                    if (!kw.isEmpty()) {
                        showResultList(true);
                        startLoading(new ShopApi.SearchSource(kw), new ListCallback<RecvSearchGoodsData>() {
                            @Override
                            public void onSuccess(RecvSearchGoodsData data) {
                                if (data.getList().isEmpty()) {
                                    showShortToast("没有符合条件的结果");
                                } else {
                                    goodsList.clear();
                                    goodsList.addAll(data.getList());
                                    listAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(ApiError error) {

                            }
                        });
                    } else {
                        showShortToast("搜索内容不能为空");
                    }
                }
            }
        });
        searchView.setOnTextChanged(new SearchView.OnTextChanged() {
            @Override
            public void textChange(CharSequence s, int start, int before, int count) {
                // Only an emptied box changes state; typing new text does not switch to results
                // until a search is submitted.
                if (TextUtils.isEmpty(s)) {
                    showResultList(false);
                }
            }
        });
        // Must be set before initHistory runs, which adds the footer and adapter to this list.
        historyList = (ListView) findViewById(R.id.shop_search_list);
    }

    private void loadHotWords() {
        SendSearchHotGoodsData sendData = new SendSearchHotGoodsData();
        ShopApi.searchHotGoods(sendData, new ResponseCallback() {
            @Override
            public void onResponse(Object obj, ApiError error) {
                RecvSearchHotGoodsData data = (RecvSearchHotGoodsData) obj;
                // Hot keywords are replaced only on a response with no error and non-null data; a
                // failed request leaves the grid as it was.
                if (error == null && data != null) {
                    hotWords.clear();
                    hotWords.addAll(data.list);
                    // The adapter receives the activity's own list, which is cleared and refilled
                    // on each successful response.
                    hotWordAdapter.setKeywords(hotWords);
                }
            }
        });
    }

    private void initHistory() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_school_search_footer,
                null);
        View footerDivider = footerView.findViewById(R.id.clean_divider_line);
        cleanText = (TextView) footerView.findViewById(R.id.tv_clean);
        cleanText.setOnClickListener(this);
        // The footer is added before setAdapter below, since ListView on older platform versions
        // rejects footers added after an adapter is set.
        historyList.addFooterView(footerView);
        List<SearchCacheBean> histories = ClassRepository.getInstance().getSearchHistory(
                SearchCacheBean.TYPE_SHOP_SEARCH);
        // With stored history the footer's divider is hidden; the same view is later handed to the
        // adapter as its empty view.
        if (histories != null && !histories.isEmpty()) {
            footerDivider.setVisibility(View.GONE);
            historyItems = (ArrayList<SearchCacheBean>) histories;
        }
        if (historyItems == null) {
            historyItems = new ArrayList<>();
        }
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after the adapter rows, so with three history entries it is
                // position 3; taps on it are ignored here, and clearing is handled by the clean
                // text's click listener.
                if (position >= historyAdapter.getCount()) {
                    return;
                }
                SearchCacheBean bean = (SearchCacheBean) historyAdapter.getItem(position);
                searchView.setSearchText(bean.getSearchText());
                showResultList(true);
                hideKeyboard(searchView);
                // A history tap repeats the stored query text exactly as saved.
                startLoading(new ShopApi.SearchSource(bean.getSearchText()), new ListCallback<RecvSearchGoodsData>() {
                    @Override
                    public void onSuccess(RecvSearchGoodsData data) {
                        if (data.getList().isEmpty()) {
                            showShortToast("没有符合条件的结果");
                        } else {
                            goodsList.clear();
                            goodsList.addAll(data.getList());
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });
            }
        });
        historyAdapter = new SearchHistoryAdapter(this, historyItems);
        historyAdapter.setEmptyView(footerDivider);
        searchView.setHistroyAdapter(historyAdapter);
        historyList.setAdapter(historyAdapter);
    }

    /**
     * Switches between the content area (hot words and history) and the result list; exactly one
     * of the two is visible after each call.
     */
    public void showResultList(boolean show) {
        if (show) {
            contentLayout.setVisibility(View.GONE);
            pullRefreshListView.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            pullRefreshListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_search;
    }

    @Override
    protected int getListViewId() {
        return R.id.shop_search_result_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clean:
                // The confirmation dialog is built once and reused on later taps, keeping its
                // listener.
                if (cleanDialog == null) {
                    cleanDialog = new TipsDialog();
                    cleanDialog.setMsg(getString(R.string.dialog_clean_histroy));
                    cleanDialog.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming removes only shop-type history from the repository, then
                            // empties the adapter so the list matches storage.
                            ClassRepository.getInstance().deleteSearchHistoryByType(
                                    SearchCacheBean.TYPE_SHOP_SEARCH);
                            historyAdapter.clear();
                            historyAdapter.notifyDataSetChanged();
                        }
                    });
                }
                cleanDialog.show(getSupportFragmentManager(), "cleanDialog");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the list's header views
        final int pos = position - pullRefreshListView.getRefreshableView().getHeaderViewsCount();
        GoodsInfo info = (GoodsInfo) listAdapter.getItem(pos);
        GoodsDetailActivity.start(this, info);
    }
}
