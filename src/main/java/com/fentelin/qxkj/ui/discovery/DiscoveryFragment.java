/*
 * Shows a fixed three-row menu (shop, activity, message) above a list of shops. Both adapters are
 * made once in onCreateView, and later code only updates them. Each onResume asks the server for
 * new-item counts since a stored seconds timestamp, which fill the row badges, and reloads the
 * shop list. Tapping the activity or message row stores the current time in seconds as the new
 * mark, clears that row's badge and opens its screen.
 */
package com.fentelin.qxkj.ui.discovery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.server.DiscoveryApi;
import com.fentelin.qxkj.server.bean.discovery.Discovery;
import com.fentelin.qxkj.server.bean.discovery.RspDiscoverNumType;
import com.fentelin.qxkj.server.bean.discovery.RspShopList;
import com.fentelin.qxkj.server.bean.discovery.ShopList;
import com.fentelin.qxkj.ui.discovery.adapter.DiscoveryAdapter;
import com.fentelin.qxkj.ui.discovery.adapter.ShopListAdapter;
import com.fentelin.qxkj.ui.message.MsgActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现: 门店, 活动和消息三行(后两行带上次打开以来的新条数), 下面是门店列表。
 */
public class DiscoveryFragment extends BaseCompatFragment implements AdapterView.OnItemClickListener {
    private DiscoveryAdapter discoveryAdapter;
    private ShopListAdapter shopAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        setupActionBar(view);
        // The row order is load-bearing: onItemClick switches on position, so activity must stay
        // at index 1 and message at index 2. A tap on index 0 (shop) does nothing.
        List<Discovery> rows = new ArrayList<>();
        rows.add(new Discovery(R.mipmap.discover_shop, getString(R.string.discover_shop)));
        rows.add(new Discovery(R.mipmap.discover_action, getString(R.string.action_title)));
        rows.add(new Discovery(R.mipmap.discover_message, getString(R.string.message_text_titile)));
        discoveryAdapter = new DiscoveryAdapter(getActivity(), rows);
        ListView rowList = (ListView) view.findViewById(R.id.discovery_list);
        rowList.setAdapter(discoveryAdapter);
        rowList.setOnItemClickListener(this);
        // Starts with an empty list; the rows arrive from the getShopList call in onResume.
        shopAdapter = new ShopListAdapter(getActivity(), new ArrayList<ShopList>());
        ((ListView) view.findViewById(R.id.shop_list)).setAdapter(shopAdapter);
        return view;
    }

    @Override
    protected int getTitleRes() {
        return R.string.discover_title;
    }

    @Override
    protected int getNavigationIconRes() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the last value stored by onItemClick, in seconds since the epoch, so the counts
        // cover only what came after the user last opened one of the two rows.
        DiscoveryApi.getDiscoverNum(Preference.getInstance().getDiscoverNum(), new DataCallback<RspDiscoverNumType>() {
            @Override
            public void onResponse(RspDiscoverNumType response, ApiError error) {
                // On an error or a null response the badges keep whatever numbers they showed
                // before.
                if (error == null && response != null) {
                    discoveryAdapter.updateNumbers(response);
                }
            }
        });
        // Runs on every resume, so the shop list is fetched again each time the fragment comes
        // back to the front.
        DiscoveryApi.getShopList(new DataCallback<RspShopList>() {
            @Override
            public void onResponse(RspShopList response, ApiError error) {
                // A failed response, or one with a null list, leaves the rows already shown in
                // place.
                if (error == null && response != null && response.getList() != null) {
                    shopAdapter.setDatas(response.getList());
                    shopAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 1:
                // Opening a row counts what it showed as seen.
                Preference.getInstance().setDiscoverNum(System.currentTimeMillis() / 1000);
                // The badge is cleared at once, instead of waiting for the next onResume to fetch
                // fresh counts.
                discoveryAdapter.setActionNumber(0);
                ActionActivity.start(getActivity(), getString(R.string.action_title));
                break;
            case 2:
                // Both rows write the same stored mark. Opening messages therefore also moves the
                // baseline that the next resume sends for the activity count, and the reverse.
                Preference.getInstance().setDiscoverNum(System.currentTimeMillis() / 1000);
                discoveryAdapter.setMessageNumber(0);
                MsgActivity.start(getActivity());
                break;
            default:
                break;
        }
    }
}
