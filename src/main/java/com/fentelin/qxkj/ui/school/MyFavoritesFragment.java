/*
 * Lists, in a pull-to-refresh view, the classes loaded with the MY_COURSE request, and opens class
 * details when a row is tapped. onCreateView inflates the root, hands it to BaseListFragment,
 * builds the list and registers for events once. As in the experimental screen, the tapped row is
 * remembered, and when a JoinClassEvent carries the same position that row's join count goes up by
 * one.
 */
package com.fentelin.qxkj.ui.school;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.qxkj.BaseListFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.server.bean.school.RspListClass;
import com.fentelin.qxkj.server.bean.school.event.JoinClassEvent;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.ui.school.adapter.SingleTypeClassAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收藏
 */
public class MyFavoritesFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    public static MyFavoritesFragment newInstance() {
        return new MyFavoritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_favorites, container, false);
        // The freshly inflated rootView is passed as the container and the return value is
        // ignored; setupList uses listView right after, so keep this call first.
        super.onCreateView(inflater, rootView, savedInstanceState);
        setupActionBar(rootView);
        setupList();
        // onCreateView can run more than once for the same fragment, and greenrobot EventBus
        // throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * The same instance backs the adapter and receives the rows from the load callback.
     */
    private List<ClassData> classList;

    private void setupList() {
        classList = new ArrayList<>();
        ReqClassList classListRequest = new ReqClassList(ReqClassList.ClassListType.MY_COURSE);
        setEmptyEnabled(true);
        startLoading(new ClassService.ClassListLoader(classListRequest),
                new ListCallback<RspListClass>() {

                    @Override
                    public void onSuccess(RspListClass rlc) {
                        // Appends each successful page to the rows already listed.
                        classList.addAll(rlc.getList());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });
        // The adapter is built on classList, so rows the callback adds show after
        // notifyDataSetChanged.
        adapter = new SingleTypeClassAdapter(getContext(), classList);
        listView.setAdapter(adapter);
        ((ListView) listView.getRefreshableView()).setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; it runs before the base class is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getListViewId() {
        return R.id.list;
    }

    private int clickedPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the ListView's header rows, so with one header, position 1 is the first class.
        int listPos = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
        clickedPosition = listPos;
        // The same row index is stored in clickedPosition and passed to the detail screen.
        ClassDetailActivity.start(getContext(), ((SingleTypeClassAdapter)adapter).getItem(listPos).getAid(), listPos);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JoinClassEvent event) {
        if (null != event) {
            int position = event.getPosition();
            // Ignores -1 and events for rows other than the last tapped one; a join count of 3
            // becomes 4.
            if (position != -1 && position == clickedPosition) {
                int joinNumber = ((ClassData) adapter.getDatas().get(position)).getJoincount();
                joinNumber++;
                ((ClassData) adapter.getDatas().get(position)).setJoincount(joinNumber);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
