/*
 * Loads class categories and age groups from ClassService and builds pickers from them, each of
 * which opens ClassListActivity. When the load succeeds, fillFilters adds one titled grid per
 * category group to filterContainer and fills the age grid. A category tap opens the list filtered
 * by catid with no age preselected; an age tap filters by ageid and passes its grid position along
 * with the full age list. The "all" button and the search menu start their screens directly and do
 * not need the loaded data.
 */
package com.fentelin.qxkj.ui.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.widget.NoScrollGridView;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.ClassFilterAge;
import com.fentelin.qxkj.server.bean.school.ClassFilterData;
import com.fentelin.qxkj.server.bean.school.ClassificationData;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.server.bean.school.ReqClassification;
import com.fentelin.qxkj.server.bean.school.RspListClassType;
import com.fentelin.qxkj.ui.school.adapter.AgeFilterAdapter;
import com.fentelin.qxkj.ui.school.adapter.ClassificationFilterAdapter;

import java.util.ArrayList;

/**
 * 学校分类
 */
public class ClassificationActivity extends BaseCompatActivity implements View.OnClickListener {

    private TextView allButton;
    private NoScrollGridView ageGrid;
    private LinearLayout filterContainer;

    private ArrayList<ClassFilterData> classificationFilters;
    private ArrayList<ClassFilterAge> ageFilters;

    public static void start(Context context) {
        Intent intent = new Intent(context, ClassificationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_classification);
        super.onCreate(savedInstanceState);
        initViews();
        loadClassTypes();
    }

    private void loadClassTypes() {
        final ClassService service = new ClassService();
        ReqClassification reqDatas = new ReqClassification(1);
        service.loadClassTypes(this, reqDatas, new ResponseCallback() {
            @Override
            public void onResponse(Object data, ApiError error) {
                onClassTypesLoaded((RspListClassType) data, error);
            }

            public void onClassTypesLoaded(RspListClassType data, ApiError error) {
                // On error nothing is stored and fillFilters is not called, so the screen keeps
                // only the "all" button.
                if (error == null) {
                    classificationFilters = service.buildFilterData(data.getList());
                    // Cast because startWithFilter needs an ArrayList to put the list into the
                    // intent as a parcelable extra.
                    ageFilters = (ArrayList<ClassFilterAge>) data.getAgelist();
                    fillFilters();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void fillFilters() {
        // Grids are built only when both lists are present; if either is null the screen stays
        // empty.
        if (classificationFilters != null && ageFilters != null) {
            for (final ClassFilterData filter : classificationFilters) {
                View view = LayoutInflater.from(this).inflate(
                        R.layout.item_school_inflater_class_filter, null);
                TextView titleText = (TextView) view.findViewById(R.id.tv_title);
                NoScrollGridView filterGrid = (NoScrollGridView) view.findViewById(R.id.gv_filter);
                titleText.setText(filter.getTitle());
                final ClassificationFilterAdapter filterAdapter = new ClassificationFilterAdapter(this,
                        filter.getClassificationDatas());
                filterGrid.setAdapter(filterAdapter);
                filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ClassificationData item = (ClassificationData) filterAdapter.getItem(position);
                        // Each tap builds a fresh LSG request, so no filter carries over from an
                        // earlier tap.
                        ReqClassList reqClassList = new ReqClassList(ReqClassList.ClassListType.LSG);
                        reqClassList.setCatid(item.getCatid());
                        // Passes -1 so ClassListActivity preselects no age and keeps this category
                        // name as its title when the age filter is cleared.
                        ClassListActivity.startWithFilter(ClassificationActivity.this, item.getName(), reqClassList,
                                ageFilters, -1);
                    }
                });
                filterContainer.addView(view);
            }
            final AgeFilterAdapter ageFilterAdapter = new AgeFilterAdapter(this, ageFilters);
            ageGrid.setAdapter(ageFilterAdapter);
            ageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    ClassFilterAge item = (ClassFilterAge) ageFilterAdapter.getItem(position);
                    ReqClassList reqClassList = new ReqClassList(ReqClassList.ClassListType.LSG);
                    reqClassList.setAge((int) item.getAgeid());
                    // The grid position is the index in ageFilters; ClassListActivity adds one for
                    // its prepended entry, so its popup opens on this same age.
                    ClassListActivity.startWithFilter(ClassificationActivity.this, item.getTitle(), reqClassList,
                            ageFilters, position);
                }
            });
        }

    }

    private void initViews() {
        filterContainer = (LinearLayout) findViewById(R.id.ll_filter_content);
        allButton = (TextView) findViewById(R.id.tv_all);
        allButton.setOnClickListener(this);
        ageGrid = (NoScrollGridView) findViewById(R.id.gv_age_filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                // Opens the list with start(), so no age list is passed and ClassListActivity
                // takes its age filters from ClassRepository.
                ClassListActivity.start(this, getString(R.string.school_class_filter_text_age),
                        new ReqClassList(ReqClassList.ClassListType.LSG, true));
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.school_my_class_filter_title;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.school_class_search;
    }

    @Override
    protected void onToolbarMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.search) {
            SearchActivity.start(this);
        }
    }
}
