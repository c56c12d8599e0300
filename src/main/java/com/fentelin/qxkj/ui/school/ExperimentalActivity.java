/*
 * Shows the experimental-class screen: a pull-to-refresh list of the classes the user uploaded,
 * under a header that holds an advertisement banner and a paged filter strip. After the base list
 * is set up, only a group owner gets the header, the ad load, the filter categories, the class
 * list and event registration; anyone else gets a disabled list and a toast. Each list response
 * shows a "no uploaded class" footer when the page is empty, removes it otherwise, and reloads the
 * ad. Tapping a row opens class details and remembers that row, so a later JoinClassEvent with the
 * same position adds one to its join count.
 */
package com.fentelin.qxkj.ui.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fentelin.qxkj.BaseListActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.widget.IndicationViewPager;
import com.fentelin.qxkj.server.bean.school.BaseRspList;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.server.bean.school.ClassFilterData;
import com.fentelin.qxkj.server.bean.school.ReqAdvertisement;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.server.bean.school.ReqClassification;
import com.fentelin.qxkj.server.bean.school.RspListClass;
import com.fentelin.qxkj.server.bean.school.RspListClassType;
import com.fentelin.qxkj.server.bean.school.event.JoinClassEvent;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.ui.school.adapter.UpdateTimeClassAdapter;
import com.fentelin.qxkj.widget.AdvertisementView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ 实验课
 */
public class ExperimentalActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    /**
     * Set from the header in initHeaderView, like advertisementView below, so both stay null for
     * users who are not group owners; the lifecycle methods check for null before using the ad
     * view.
     */
    private IndicationViewPager indicationViewPager;
    private AdvertisementView advertisementView;

    /**
     * Starts the screen with no extras; every request it makes is built inside the activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ExperimentalActivity.class);
        context.startActivity(intent);
    }

    /**
     * loadClasses creates this list and gives the same instance to the load callback and to the
     * adapter, so rows added in onSuccess appear once notifyDataSetChanged runs.
     */
    private List<ClassData> classDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and pullRefreshListView is used right after
        // super.onCreate, so keep this order.
        setContentView(R.layout.activity_school_experimental);
        super.onCreate(savedInstanceState);
        // 没有权限
        if (!isGroupOwner()) {
            // Non-owners get no pull gestures, no header, no network loads and no event
            // subscription.
            pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            showShortToast("您没有权限查看");
        } else {
            initHeaderView();
            refreshAdvertisement(false);
            loadFilters();
            loadClasses();
            // Registered after loadClasses has set listAdapter, which onEventMainThread reads.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Inflated in initHeaderView. footerShown records whether it is attached to the ListView, so
     * addFooter and removeFooter can be called on every response without attaching it twice.
     */
    private View footerView;
    private boolean footerShown;

    private void loadClasses() {
        classDataList = new ArrayList<>();
        // Kept in classListRequest and used by the loader to fetch the MY_UPLOAD list.
        classListRequest = new ReqClassList(ReqClassList.ClassListType.MY_UPLOAD);
        startLoading(new ClassService.ClassListLoader(classListRequest),
                new ListCallback<RspListClass>() {

                    @Override
                    public void onSuccess(RspListClass rlc) {
                        // Appends to the rows already there rather than replacing them, so each
                        // success grows the list.
                        classDataList.addAll(rlc.getList());
                        listAdapter.notifyDataSetChanged();
                        // An empty page shows the "no uploaded class" footer, and a page with rows
                        // hides it again.
                        if (rlc.getList().isEmpty()) {
                            addFooter();
                        } else {
                            removeFooter();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });

        // The adapter shares classDataList with the callback above, so both see the same rows.
        listAdapter = new UpdateTimeClassAdapter(this, classDataList);
        ((ListView) pullRefreshListView.getRefreshableView()).setAdapter(listAdapter);
    }

    private void removeFooter() {
        // Removes the footer only when it is attached, and addFooter adds it only when it is not,
        // so repeated calls change nothing.
        if (footerShown) {
            ((ListView) pullRefreshListView.getRefreshableView()).removeFooterView(footerView);
            footerShown = false;
        }
    }

    private void addFooter() {
        if (!footerShown) {
            ((ListView) pullRefreshListView.getRefreshableView()).addFooterView(footerView);
            footerShown = true;
        }
    }

    /**
     * Releases the ad view when the header was built; unregistering comes before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (null != advertisementView)
            advertisementView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (null != advertisementView) {
            advertisementView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (null != advertisementView) {
            advertisementView.onPause();
        }
        super.onPause();
    }

    private void loadFilters() {
        final ClassService classService = new ClassService();
        // The response arrives as Object and is cast to RspListClassType before onClassTypes
        // handles it.
        classService.loadClassTypes(this, new ReqClassification(2), new ResponseCallback() {

            @Override
            public void onResponse(Object response, ApiError error) {
                onClassTypes((RspListClassType) response, error);
            }

            public void onClassTypes(RspListClassType response, ApiError error) {

                // On an error, or when buildFilterData returns no entries, the pager is left
                // without data.
                if (error == null) {
                    ArrayList<ClassFilterData> classFilterDataList = classService.buildFilterData(response.getList());

                    if (classFilterDataList.size() > 0) {
                        String[] classTitles = getFilterTitles(classFilterDataList);
                        Fragment[] classFragments = createFilterFragments(classFilterDataList);
                        // Titles and fragments come from the same list in the same order, so title
                        // i labels fragment i.
                        indicationViewPager.setData(getSupportFragmentManager(), classTitles, classFragments, true);
                    }
                }

            }
        });

    }

    /**
     * Returns one title per filter entry, in list order; an empty list gives an empty array.
     */
    private String[] getFilterTitles(ArrayList<ClassFilterData> classFilterDataList) {
        String[] titles = new String[classFilterDataList.size()];
        for (int i = 0; i < classFilterDataList.size(); i++) {
            titles[i] = classFilterDataList.get(i).getTitle();
        }
        return titles;
    }

    /**
     * Each page gets its own filter's classification list, which it passes through its arguments.
     */
    private Fragment[] createFilterFragments(ArrayList<ClassFilterData> classFilterDataList) {
        Fragment[] fragments = new Fragment[classFilterDataList.size()];
        for (int i = 0; i < classFilterDataList.size(); i++) {
            fragments[i] = ExperimentalFilterFragment.newInstance(classFilterDataList.get(i).getClassificationDatas());
        }
        return fragments;
    }

    /**
     * This is false on the first load from onCreate and true when called after each list load in
     * onListResponse.
     */
    private void refreshAdvertisement(boolean pullToRefreshData) {
        // Passes the refresh flag to the ad view, then gives it an ad request to load.
        advertisementView.setIsRefresh(pullToRefreshData);
        advertisementView.setData(new ReqAdvertisement(24));
    }

    private void initHeaderView() {
        // The header and footer are inflated without a parent; the header is attached to the
        // ListView next, and the footer waits for addFooter.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_header_school_experimental, null);
        advertisementView = (AdvertisementView) headerView.findViewById(R.id.ad_view);
        indicationViewPager = (IndicationViewPager) headerView.findViewById(R.id.indication_view_pager);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_footer_no_upload_class, null);
        ((ListView) pullRefreshListView.getRefreshableView()).addHeaderView(headerView);
        pullRefreshListView.setOnItemClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.school_experimental_title;
    }

    @Override
    protected int getListViewId() {
        return R.id.list;
    }

    /**
     * Returns null for users who are not group owners, since the header is never built for them.
     */
    public IndicationViewPager getIndicationViewPager() {
        return indicationViewPager;
    }

    /**
     * Adapter index of the last tapped row, with header rows already subtracted; it is compared
     * with the position carried by JoinClassEvent.
     */
    private int clickedPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView counts header rows in position; if getHeaderViewsCount() returns 2, tapping
        // position 3 gives row 1.
        int listPos = position - ((ListView) pullRefreshListView.getRefreshableView()).getHeaderViewsCount();
        clickedPosition = listPos;
        // Skips taps on header rows (negative index) and on the footer, whose index equals
        // getCount().
        if (listPos >= 0 && listPos < listAdapter.getCount()) {
            // Passes the same row index that was stored in clickedPosition.
            ClassDetailActivity.start(this, ((ClassData) listAdapter.getItem(listPos)).getAid(), listPos);
        }
    }

    @Override
    protected void onListResponse(BaseRspList response, ApiError error) {
        // Error, null response and null list leave the footer as it is; the ad is reloaded in
        // every case.
        if (error == null && response != null && response.getList() != null) {
            if (!response.getList().isEmpty()) {
                removeFooter();
            } else {
                addFooter();
            }
        }
        refreshAdvertisement(true);
    }

    /**
     * Runs on the main thread, so the adapter can be changed and redrawn here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JoinClassEvent event) {
        if (null != event) {
            int position = event.getPosition();
            // Ignores -1 and any position other than the last tapped row; a matching row with a
            // join count of 5 becomes 6.
            if (position != -1 && position == clickedPosition) {
                int joinNumber = ((ClassData) listAdapter.getDatas().get(position)).getJoincount();
                joinNumber++;
                ((ClassData) listAdapter.getDatas().get(position)).setJoincount(joinNumber);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set by loadClasses to the MY_UPLOAD request.
     */
    private ReqClassList classListRequest;
}
