/*
 * Shows a paged list of school classes with an advertisement header, sort buttons and an age
 * filter popup. The caller's ReqClassList arrives through one of the start methods, and the same
 * object is handed to ClassService.ClassListLoader. Sort, age and refresh changes edit that object
 * in place and call loadData(true) again. readIntentExtras must run before initHeader, which reads
 * the show flags, and initHeader before loadAdvertisement and initList, which use the views it
 * looks up. A JoinClassEvent from ClassDetailActivity bumps the join count of the row that opened
 * it, without reloading.
 */
package com.fentelin.qxkj.ui.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentelin.qxkj.BaseListActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.server.ClassRepository;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.BaseRspList;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.server.bean.school.ClassFilterAge;
import com.fentelin.qxkj.server.bean.school.ReqAdvertisement;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.server.bean.school.event.JoinClassEvent;
import com.fentelin.qxkj.ui.school.adapter.BasicClassAdapter;
import com.fentelin.qxkj.widget.AdvertisementView;
import com.fentelin.qxkj.widget.dialog.FilterPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 班级列表页面
 */
public class ClassListActivity extends BaseListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener,
        FilterPopup.OnPopupItemClickListener {
    /**
     * Intent extra keys written by the start methods and read back in readIntentExtras and
     * initTitle.
     */
    private static final String TITLE_KEY = "title";
    private static final String DATA_KEY = "data";
    private static final String FILTER_DATA_KEY = "filter_data";
    private static final String SELECTED_POSITION_KEY = "selected_position";
    private static final String IS_SHOW_AGE_BTN_KEY = "is_show_age_btn";
    private static final String IS_SHOW_FILTER_FIELD_KEY = "is_show_filter_field";

    private String title;

    private RadioButton hotRadioButton;
    private RadioButton lastRadioButton;
    private TextView filterAgeText;
    private ReqClassList reqClassList;
    private RadioGroup filterRadioGroup;
    private ClassService.ClassListLoader classListRequest;

    private List<ClassData> classDatas;
    private AdvertisementView adView;
    private View dividerLine;

    private ArrayList<ClassFilterAge> filterData;
    private int selectedPosition;
    private FilterPopup filterPopup;
    /**
     * Stays true until the first successful page arrives; until then the sort listener ignores
     * check changes.
     */
    private boolean firstLoad = true;
    /**
     * Data index of the row last opened in ClassDetailActivity, matched against JoinClassEvent
     * positions; -1 until a row is tapped, so no event matches before that.
     */
    private int clickedPosition = -1;
    private boolean showAgeBtn;
    private boolean showFilterField;

    /**
     * A null request starts nothing; the age button and filter header default to shown and no age
     * entry is preselected.
     */
    public static void start(Context context, String title, ReqClassList reqClassList) {
        if (reqClassList != null) {
            Intent intent = new Intent(context, ClassListActivity.class);
            intent.putExtra(TITLE_KEY, title);
            intent.putExtra(DATA_KEY, reqClassList);
            context.startActivity(intent);
        }
    }

    public static void startWithAgeBtn(Context context, String title, ReqClassList reqClassList, boolean showAgeBtn) {
        if (reqClassList != null) {
            Intent intent = new Intent(context, ClassListActivity.class);
            intent.putExtra(TITLE_KEY, title);
            intent.putExtra(IS_SHOW_AGE_BTN_KEY, showAgeBtn);
            intent.putExtra(DATA_KEY, reqClassList);
            context.startActivity(intent);
        }
    }

    public static void startWithFilterField(Context context, String title, ReqClassList reqClassList, boolean showFilterField) {
        if (reqClassList != null) {
            Intent intent = new Intent(context, ClassListActivity.class);
            intent.putExtra(TITLE_KEY, title);
            intent.putExtra(IS_SHOW_FILTER_FIELD_KEY, showFilterField);
            intent.putExtra(DATA_KEY, reqClassList);
            context.startActivity(intent);
        }
    }

    /**
     * selectedPosition is an index into filterAgesData, not counting the entry that
     * readIntentExtras puts in front; pass -1 when no age is preselected.
     */
    public static void startWithFilter(Context context, String title, ReqClassList reqClassList,
                                       ArrayList<ClassFilterAge> filterAgesData,
                                       int selectedPosition) {
        if (reqClassList != null) {
            Intent intent = new Intent(context, ClassListActivity.class);
            intent.putExtra(TITLE_KEY, title);
            intent.putExtra(DATA_KEY, reqClassList);
            intent.putExtra(SELECTED_POSITION_KEY, selectedPosition);
            intent.putParcelableArrayListExtra(FILTER_DATA_KEY, filterAgesData);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_class_list);
        super.onCreate(savedInstanceState);
        // Order matters: initHeader reads showAgeBtn and showFilterField, and loadAdvertisement
        // and initList use adView and filterAgeText, which are null until initHeader runs.
        readIntentExtras();
        initHeader();
        initTitle();
        loadAdvertisement(false);
        initList();
        EventBus.getDefault().register(this);
    }

    private void readIntentExtras() {
        reqClassList = getIntent().getParcelableExtra(DATA_KEY);
        filterData = getIntent().getParcelableArrayListExtra(FILTER_DATA_KEY);
        // Missing extras give -1 for the position and true for both flags, which matches what
        // start() sends.
        selectedPosition = getIntent().getIntExtra(SELECTED_POSITION_KEY, -1);
        showAgeBtn = getIntent().getBooleanExtra(IS_SHOW_AGE_BTN_KEY, true);
        showFilterField = getIntent().getBooleanExtra(IS_SHOW_FILTER_FIELD_KEY, true);
        // With no list in the intent, the repository's age filters are used, or an empty list if
        // it has none.
        if (filterData == null) {
            filterData = (ArrayList<ClassFilterAge>) ClassRepository.getInstance().getAgeFilters();
            if (filterData == null) {
                filterData = new ArrayList<>();
            }
        }
        // Puts an extra entry at index 0, so popup index = age index + 1; popupItemClickListener
        // treats index 0 as clearing the age filter.
        filterData.add(0, new ClassFilterAge("\u4e0d\u9650"));
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.onDestroy();
        }
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.onPause();
        }
        super.onPause();
    }

    private void initTitle() {
        title = getIntent().getStringExtra(TITLE_KEY);
        if (title != null) {
            titleView.setText(title);
        }
    }

    private void initList() {
        classDatas = new ArrayList<>();
        classListRequest = new ClassService.ClassListLoader(reqClassList);
        loadData(false);
        listAdapter = new BasicClassAdapter(this, classDatas);
        ((ListView) pullRefreshListView.getRefreshableView()).setAdapter(listAdapter);
        pullRefreshListView.setOnItemClickListener(this);
        // Shifts by one for the prepended entry: selectedPosition 2 shows filterData.get(3), the
        // same age that was third in the caller's list; -1 or an index past the end leaves the
        // label unchanged.
        if (selectedPosition != -1 && (selectedPosition + 1 < filterData.size())) {
            // 初始化默认都是0，0代表不限的年龄
            filterAgeText.setText(filterData.get(selectedPosition + 1).getTitle());
        }
    }


    private void loadData(final boolean refresh) {
        // Uses the loader built in initList; a refresh empties the adapter before the new page is
        // appended, while a plain load only appends. Errors leave the list unchanged.
        startLoading(classListRequest, new ListCallback() {
            @Override
            public void onSuccess(BaseRspList data) {
                if (refresh) {
                    ClassListActivity.this.listAdapter.clear();
                }
                classDatas.addAll(data.getList());
                listAdapter.notifyDataSetChanged();
                // Lets the sort buttons trigger reloads from now on.
                firstLoad = false;
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    private void loadAdvertisement(boolean refresh) {
        adView.setData(new ReqAdvertisement(22));
        adView.setIsRefresh(refresh);
    }

    private void initHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.item_header_school_class, null);
        adView = (AdvertisementView) header.findViewById(R.id.ad_view);
        filterAgeText = (TextView) header.findViewById(R.id.tv_filter_age);
        filterAgeText.setOnClickListener(this);
        filterRadioGroup = (RadioGroup) header.findViewById(R.id.rg_filter);
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonId) {
                // Check changes before the first page loads, including the setChecked call in
                // initHeader, do not start a request.
                if (!firstLoad) {
                    if (checkedRadioButtonId == R.id.rbtn_filter_hot) {
                        // Re-checking the button that matches the current ordertype returns
                        // without reloading; rbtn_filter_hot maps to ordertype 1 and
                        // rbtn_filter_last to 0.
                        if (reqClassList.getOrdertype() == 1) {
                            return;
                        }
                        reqClassList.setOrdertype(1);
                    } else if (checkedRadioButtonId == R.id.rbtn_filter_last) {
                        if (reqClassList.getOrdertype() == 0) {
                            return;
                        }
                        reqClassList.setOrdertype(0);
                    }
                    loadData(true);
                }
            }
        });

        hotRadioButton = (RadioButton) header.findViewById(R.id.rbtn_filter_hot);
        lastRadioButton = (RadioButton) header.findViewById(R.id.rbtn_filter_last);
        // Fires onCheckedChanged while firstLoad is still true, so it only sets the initial look
        // and does not reload.
        hotRadioButton.setChecked(true);
        dividerLine = header.findViewById(R.id.divider_line);
        // Without the header the advertisement, sort and age views still exist and are wired but
        // never appear in the list.
        if (showFilterField) {
            ((ListView) pullRefreshListView.getRefreshableView()).addHeaderView(header);
        }
        if (!showAgeBtn) {
            filterAgeText.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getListViewId() {
        return R.id.list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_filter_age:
                if (filterPopup == null) {
                    // Built once on first tap; selectedPosition + 1 turns -1 into index 0, the
                    // prepended entry.
                    filterPopup = new FilterPopup<>(this, filterData, selectedPosition + 1);
                    filterPopup.setOnPopupItemClickListener(this);
                    filterPopup.setOnDismissListener(this);
                }
                // The selected state of filterAgeText tracks whether the popup is open, so each
                // tap toggles it.
                if (filterAgeText.isSelected()) {
                    filterAgeText.setSelected(false);
                    filterPopup.dismiss();
                } else {
                    filterAgeText.setSelected(true);
                    filterPopup.showAsDropDown(dividerLine);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count as list positions: with one header, tapping row 1 gives data index 0,
        // and taps on the header go negative and are ignored.
        position -= ((ListView) pullRefreshListView.getRefreshableView()).getHeaderViewsCount();
        if (position >= 0) {
            clickedPosition = position;
            ClassDetailActivity.start(this, ((ClassData) listAdapter.getItem(position)).getAid(), position);
        }
    }

    @Override
    protected void onToolbarMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.search:
                SearchActivity.startWithList(this, reqClassList);
                break;
        }
    }

    @Override
    protected int getMenuRes() {
        return R.menu.school_class_search;
    }

    @Override
    public void popupItemClickListener(View view, View parent, int position) {
        ClassFilterAge item = filterData.get(position);
        // Index 0 is the prepended entry: the age is set to -1 and the label goes back to the
        // default text.
        if (position == 0) {
            reqClassList.setAge(-1);
            filterAgeText.setText(getString(R.string.school_class_filter_text_age));
            // If the activity was opened without a preselected age the original title is restored,
            // otherwise the generic age text is shown; selectedPosition itself is never updated
            // here.
            if (selectedPosition == -1) {
                setTitleText(title);
            } else {
                setTitleText(getString(R.string.school_class_filter_text_age));
            }
        } else {
            reqClassList.setAge((int) item.getAgeid());
            filterAgeText.setText(item.getTitle());
            setTitleText(item.getTitle());
        }
        // Reloads from the first page with the changed age in reqClassList.
        loadData(true);
    }

    @Override
    public void onDismiss() {
        // Also runs when the popup closes on an outside touch, so the next tap on the label opens
        // it again.
        filterAgeText.setSelected(false);
    }

    @Override
    protected void onListResponse(BaseRspList data, ApiError error) {
        // Refreshes the advertisement after each list response, success or error.
        loadAdvertisement(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JoinClassEvent event) {
        if (event != null) {
            int position = event.getPosition();
            // Only the row last opened from this list is updated; the count is raised by one in
            // the adapter's data and the list redrawn, without a new request.
            if (position != -1 && position == clickedPosition) {
                int joinCount = ((ClassData) ((BasicClassAdapter) listAdapter).getDatas().get(position)).getJoincount();
                ((ClassData) ((BasicClassAdapter) listAdapter).getDatas().get(position)).setJoincount(joinCount + 1);
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
