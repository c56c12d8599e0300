/*
 * Steps through three region levels in one list. onCreateView asks UserApi.getDistricts for the
 * regions under parent 0. Each tap stores the chosen name for the current level, shows the names
 * so far, and loads the chosen region's children. The third tap, or a level without subregions,
 * reports the stored names and dismisses the dialog.
 */
package com.fentelin.qxkj.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.RegionData;
import com.fentelin.qxkj.server.bean.user.RspObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, then one of its cities, then one of its districts, and hands the three names
 * to the listener.
 */
public class RegionSelectFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public interface OnClickReginSelectListener {
        void onData(String province, String city, String district);
    }

    private OnClickReginSelectListener listener;
    /**
     * The names for province, city and district. A level never chosen stays "" and is passed to
     * the listener as "".
     */
    private final String[] picked = {"", "", ""};
    /**
     * This is the index into picked for the next tap: 0 for province, 1 for city, 2 for district.
     */
    private int level;
    /**
     * While this is true, taps are ignored, because the list still shows the previous level's
     * regions.
     */
    private boolean loading;
    private List<RegionData> regions = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView regionView;

    public static RegionSelectFragment newInstance(OnClickReginSelectListener listener) {
        RegionSelectFragment fragment = new RegionSelectFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_region_select, container, false);
        regionView = (TextView) view.findViewById(R.id.tv_region);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_region, R.id.tv_name, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first level is requested with parent id 0.
        loadRegions(0);
        return view;
    }

    /**
     * Loads the children of parentId and replaces the list with them. The level field must already
     * point at the level being loaded.
     */
    private void loadRegions(int parentId) {
        loading = true;
        UserApi.getDistricts(parentId, new ResponseCallback<RspObject>() {
            @Override
            public void onResponse(RspObject data, ApiError error) {
                loading = false;
                // A response that arrives after the dialog was dismissed only clears loading and
                // touches no view.
                if (!isAdded()) {
                    return;
                }
                if (error != null || data == null) {
                    XLTToast.makeText(getContext(), error != null ? error.getErrorMessage() : "获取地区失败").show();
                } else if (data.list == null || data.list.isEmpty()) {
                    // a region without subdivisions ends the choice here
                    finishChoice();
                } else {
                    // The regions are kept because onItemClick maps a tapped position back to its
                    // id through them, in the same order as the adapter's names.
                    regions = data.list;
                    adapter.clear();
                    for (RegionData region : regions) {
                        adapter.add(region.name);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This prevents a tap on a stale row from choosing a region of the wrong level.
        if (loading) {
            return;
        }
        RegionData region = regions.get(position);
        // For example, a tap on city B after province A sets picked[1] = "B", and the title
        // becomes "AB".
        picked[level] = region.name;
        regionView.setText(picked[0] + picked[1] + picked[2]);
        // Level 2 is the last one, so the choice ends here without another request.
        if (level == 2) {
            finishChoice();
        } else {
            level++;
            loadRegions(region.id);
        }
    }

    /**
     * Reports even when only some levels were chosen, for example province and city with district
     * "".
     */
    private void finishChoice() {
        if (listener != null) {
            listener.onData(picked[0], picked[1], picked[2]);
        }
        // State loss is allowed because this can run from a network callback after the host saved
        // its state.
        dismissAllowingStateLoss();
    }
}
