/*
 * Loads the circles the user belongs to or follows in one request and turns each into a
 * CircleHomeData row. It sorts the rows into a baby-circle section followed by a followed section,
 * tags the first row of each section with its heading strings, and hands the list to the adapter.
 * A LoadingViewHolder switches between the loading, network-error and data views, and onClick
 * reloads the list. The list also reloads on two EventBus events; the subscription is made in
 * onCreateView and dropped in onDestroyView.
 */
package com.fentelin.qxkj.ui.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.event.BooleanEvent;
import com.fentelin.qxkj.event.CircleModifiedEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CircleHomeData;
import com.fentelin.qxkj.server.bean.feed.CircleListData;
import com.fentelin.qxkj.server.bean.feed.MineCircle;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.bean.feed.RspMineCircle;
import com.fentelin.qxkj.ui.feed.adapter.CircleListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * The feed tab's circle side: my baby circles, then the circles I follow. A circle opens its
 * feeds; the section heads lead to the follow requests or to following more circles.
 */
public class CircleListFragment extends BaseCompatFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private CircleListAdapter adapter;
    private LoadingViewHolder loadingHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        adapter = new CircleListAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        loadingHolder = new LoadingViewHolder(list, view.findViewById(R.id.loading_container), this, this);
        // Paired with unregister in onDestroyView, so events stop reaching the fragment once its
        // views are gone. ThreadMode.MAIN lets the handlers touch the views directly.
        EventBus.getDefault().register(this);
        loadCircles();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** Following or leaving a circle elsewhere changes the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BooleanEvent event) {
        loadCircles();
    }

    /** A circle's description or logo was saved on its edit screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleModifiedEvent event) {
        loadCircles();
    }

    private void loadCircles() {
        // Every reload starts from the loading view. The callback then ends in either the
        // network-error view or the data view.
        loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_LOADING);
        CircleApi.getMineCircles(0L, -1, new ResponseCallback<RspMineCircle>() {
            @Override
            public void onResponse(RspMineCircle data, ApiError error) {
                // Any error, a null body or a null list counts as a network failure, and the
                // adapter keeps its previous rows.
                if (error != null || data == null || data.list == null) {
                    loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_NO_NOTWORK);
                    return;
                }
                LinkedList<CircleHomeData> circles = new LinkedList<CircleHomeData>();
                for (MineCircle circle : data.list) {
                    circles.add(homeData(circle));
                }
                // baby circles first, mine at the top
                Collections.sort(circles, new Comparator<CircleHomeData>() {
                    @Override
                    public int compare(CircleHomeData a, CircleHomeData b) {
                        // rank returns only 0, 1 or 2, so the subtraction cannot overflow.
                        // Collections.sort is stable, so rows of equal rank keep the server's
                        // order.
                        return rank(a) - rank(b);
                    }
                });
                // the followed section keeps its head (the way to follow circles) while it has none
                if (circles.isEmpty() || circles.getLast().circleType == 0) {
                    // Non-zero types sort last. An empty list, or a last row of type 0, therefore
                    // means there are no followed circles, and this placeholder with type -1
                    // supplies that section's heading row.
                    CircleHomeData head = new CircleHomeData();
                    head.circleType = -1;
                    circles.add(head);
                }
                for (int i = 0; i < circles.size(); i++) {
                    CircleHomeData item = circles.get(i);
                    // A row becomes a section head if it is first or if its type-0 status differs
                    // from the row before it. For example, types [0, 0, 3] give heads at indices 0
                    // and 2. A list holding only the placeholder [-1] gets the followed-section
                    // strings at index 0.
                    if (i == 0 || (item.circleType != 0) != (circles.get(i - 1).circleType != 0)) {
                        item.circleTitleResId = item.circleType == 0 ? R.string.circle_title_mine_baby
                                : R.string.circle_title_attention;
                        item.attentionResId = item.circleType == 0 ? R.string.circle_title_new_family
                                : R.string.circle_attention;
                    }
                }
                adapter.setCircles(circles, 0, 0);
                loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_DATA);
            }
        });
    }

    /**
     * Maps type 0 with attentionType 2 to 0, any other type 0 to 1, and any non-zero type to 2.
     * For example, rows with types/attention (5/1, 0/1, 0/2) sort to 0/2, 0/1, 5/1.
     */
    private static int rank(CircleHomeData item) {
        return item.circleType != 0 ? 2 : item.attentionType == 2 ? 0 : 1;
    }

    /**
     * Copies the nested CircleListData fields into a flat row. is_public becomes true only for the
     * value 1; any other value reads as not public.
     */
    private static CircleHomeData homeData(MineCircle circle) {
        CircleListData data = circle.getCircleListData();
        CircleHomeData item = new CircleHomeData();
        item.attentionType = circle.attention_type;
        item.circleId = data.circle_id;
        item.circleName = data.circle_name;
        item.circleDescription = data.description;
        item.circleType = data.circle_type;
        item.imageUrl = data.circle_photo;
        item.isPublic = data.is_public == 1;
        item.circleDayTopicsNum = data.day_topics_count;
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CircleHomeData item = adapter.getCircle(position);
        // Rows whose circleId is 0 open nothing on tap.
        if (item.circleId == 0) {
            return;
        }
        CircleFeedsActivity.start(getActivity(), new PostToParam(item.circleType, item.circleId, item.circleName));
    }

    @Override
    public void onClick(View v) {
        // The LoadingViewHolder was given this fragment as its click listener, so a click there
        // starts a fresh load.
        loadCircles();
    }
}
