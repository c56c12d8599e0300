/*
 * Builds the shop home. A header view holds the search and cart entries, the ad image and the
 * category grid, and it sits above an expandable list of goods groups. loadShop fires three
 * independent requests whose callbacks fill the group list, the categories and the ad, in whatever
 * order they return. The ad tap uses the first advertised goods only once that request has filled
 * it in.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.NoScrollGridView;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.GoodsInfo;
import com.fentelin.qxkj.server.bean.shop.RecvAdvertisementData;
import com.fentelin.qxkj.server.bean.shop.RecvClassifyGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvShopHomeGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendAdvertisementData;
import com.fentelin.qxkj.server.bean.shop.SendClassifyGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendShopHomeGoodsData;
import com.fentelin.qxkj.ui.shop.adapter.ShopClassifyAdapter;
import com.fentelin.qxkj.ui.shop.adapter.ShopGoodsExpandableAdapter;
import com.fentelin.qxkj.ui.user.LoginGuard;

import java.util.ArrayList;

/**
 * 商城首页 (the shop tab): search and cart entries, the ad, the categories and the discount / recommended / hot
 * groups; a group header opens its area, a goods row its detail.
 */
public class ShopFragment extends BaseCompatFragment implements View.OnClickListener {

    /** A group header of the home list. */
    public static class GoodsGroup {
        /**
         * Both fields are filled by the constructor calls in loadShop: the localized group name
         * and a fixed English tag such as "DISCOUNT".
         */
        public String title;
        public String englishTitle;

        public GoodsGroup(String title, String englishTitle) {
            this.title = title;
            this.englishTitle = englishTitle;
        }
    }

    /** The area each group opens, in the adapter's group order: discount, recommended, hot. */
    private static final Class<?>[] AREAS = {DiscountAreaActivity.class, RecommendAreaActivity.class,
            HotAreaActivity.class};

    private ShopGoodsExpandableAdapter goodsAdapter;
    private ShopClassifyAdapter classifyAdapter;
    private ExpandableListView listView;
    private ImageView adView;
    /**
     * First goods of the advertisement response; it stays null until that loads, and while null a
     * tap on the ad does nothing.
     */
    private GoodsInfo adGoods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        setupActionBar(view);
        // The header is inflated without a parent because addHeaderView attaches it to the list
        // itself.
        View header = inflater.inflate(R.layout.item_header_shop, null);
        header.findViewById(R.id.tv_shop_search).setOnClickListener(this);
        header.findViewById(R.id.iv_shop_cart).setOnClickListener(this);
        adView = (ImageView) header.findViewById(R.id.iv_shop_ad);
        adView.setOnClickListener(this);
        classifyAdapter = new ShopClassifyAdapter(getContext());
        ((NoScrollGridView) header.findViewById(R.id.gv_shop_classify)).setAdapter(classifyAdapter);

        listView = (ExpandableListView) view.findViewById(R.id.shop_goods_list);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        listView.addHeaderView(header);
        goodsAdapter = new ShopGoodsExpandableAdapter(getContext());
        listView.setAdapter(goodsAdapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group positions count from 0 in the order loadShop adds the groups, so AREAS
                // must keep that order; for example, position 1, the recommended group, opens
                // RecommendAreaActivity. Returning true consumes the click, so a group header
                // never collapses its group.
                startActivity(new Intent(getContext(), AREAS[groupPosition]));
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // getChildItem turns the group and child positions into the GoodsInfo handed to
                // the detail page; for example, group 2, child 0 is the first hot goods.
                GoodsDetailActivity.start(getContext(), goodsAdapter.getChildItem(groupPosition, childPosition));
                return true;
            }
        });
        loadShop();
        return view;
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_title;
    }

    @Override
    protected int getNavigationIconRes() {
        return 0;
    }

    private void loadShop() {
        ShopApi.fetchShopHomeGoods(new SendShopHomeGoodsData(), new ResponseCallback<RecvShopHomeGoodsData>() {
            @Override
            public void onResponse(RecvShopHomeGoodsData data, ApiError error) {
                // getString below throws when the fragment is not attached, so a response arriving
                // after the fragment has left its activity is dropped.
                if (error != null || data == null || getActivity() == null) {
                    return;
                }
                ArrayList<GoodsGroup> groups = new ArrayList<>();
                groups.add(new GoodsGroup(getString(R.string.shop_text_discount_area), "DISCOUNT"));
                groups.add(new GoodsGroup(getString(R.string.shop_text_recommend_area), "RECOMMEND"));
                groups.add(new GoodsGroup(getString(R.string.shop_text_hot_area), "HOT"));
                // children must line up with groups by index: discount, recommend, hot.
                ArrayList<ArrayList<GoodsInfo>> children = new ArrayList<>();
                children.add(data.discount);
                children.add(data.recommend);
                children.add(data.hot);
                goodsAdapter.setData(groups, children);
                // Every group is expanded so its goods show without a tap, since group clicks are
                // consumed and could not expand them.
                for (int i = 0; i < groups.size(); i++) {
                    listView.expandGroup(i);
                }
            }
        });
        ShopApi.fetchClassifyGoods(new SendClassifyGoodsData(), new ResponseCallback<RecvClassifyGoodsData>() {
            @Override
            public void onResponse(RecvClassifyGoodsData data, ApiError error) {
                if (error == null && data != null) {
                    classifyAdapter.setClassifies(data.list);
                }
            }
        });
        ShopApi.fetchAdvertisement(new SendAdvertisementData(), new ResponseCallback<RecvAdvertisementData>() {
            @Override
            public void onResponse(RecvAdvertisementData data, ApiError error) {
                // Only the first ad is used; an empty list leaves the image view untouched and
                // adGoods null.
                if (error == null && data != null && !data.list.isEmpty()) {
                    adGoods = data.list.get(0);
                    ImageLoaderManager.getInstance().displayImage(adGoods.goods_img, adView,
                            ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shop_search:
                startActivity(new Intent(getContext(), SearchGoodsActivity.class));
                break;
            case R.id.iv_shop_cart:
                // The cart opens only when the login guard returns false; the search entry has no
                // such check.
                if (!LoginGuard.requireLogin(1, getContext())) {
                    startActivity(new Intent(getContext(), ShoppingCartActivity.class));
                }
                break;
            case R.id.iv_shop_ad:
                if (adGoods != null) {
                    GoodsDetailActivity.start(getContext(), adGoods);
                }
                break;
            default:
                break;
        }
    }
}
