/*
 * Shows one filter page as a grid of classification entries. The entries are passed into the
 * fragment's arguments by newInstance and read back in onCreate. Tapping an entry opens an
 * experimental-class list for that entry's category, titled with its name.
 */
package com.fentelin.qxkj.ui.school;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.widget.NoScrollGridView;
import com.fentelin.qxkj.server.bean.school.ClassificationData;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.ui.school.adapter.ClassificationFilterAdapter;

import java.util.ArrayList;

/**
 * 实验课过滤分类
 */
public class ExperimentalFilterFragment extends BaseCompatFragment implements AdapterView.OnItemClickListener {


    /**
     * Argument key under which the classification list is parcelled.
     */
    private static final String DATA_KEY = "data";
    private NoScrollGridView gridView;
    private ClassificationFilterAdapter adapter;
    private ArrayList<ClassificationData> classifications;

    public static ExperimentalFilterFragment newInstance(ArrayList<ClassificationData> classifications) {
        ExperimentalFilterFragment experimentalFilterFragment = new ExperimentalFilterFragment();
        Bundle bundle = new Bundle();
        // Because the list is kept in the arguments bundle, a fragment the system rebuilds from
        // saved state gets it back in onCreate.
        bundle.putParcelableArrayList(DATA_KEY, classifications);
        experimentalFilterFragment.setArguments(bundle);
        return experimentalFilterFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so instances are expected to come from
        // newInstance; a missing list leaves classifications null.
        classifications = getArguments().getParcelableArrayList(DATA_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_experimental_filter, null);
        gridView = (NoScrollGridView) view.findViewById(R.id.gv_filter);
        // With no list there is no adapter and no click listener, so onItemClick never runs
        // against a null list.
        if (null != classifications) {
            adapter = new ClassificationFilterAdapter(getContext(), classifications);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header rows, so position indexes classifications directly.
        ClassificationData classificationData = classifications.get(position);
        // The EXPERIMENTAL list is narrowed to this entry's category id, and the entry name
        // becomes the list's title.
        ReqClassList reqClassList = new ReqClassList(ReqClassList.ClassListType.EXPERIMENTAL);
        reqClassList.setCatid(classificationData.getCatid());
        ClassListActivity.startWithAgeBtn(getContext(), classificationData.getName(), reqClassList, false);
    }
}
