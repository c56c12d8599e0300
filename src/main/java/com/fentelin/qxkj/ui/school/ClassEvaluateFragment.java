/*
 * Shows the evaluations of one class in the list that BaseListFragment manages. It starts from the
 * list passed through newInstance and gives the base class an EvaluateLoader built for the class
 * aid. The fragment is registered on EventBus while it exists, and each CreateEvaluteEvent that
 * carries data adds that evaluation at the top of the list.
 */
package com.fentelin.qxkj.ui.school;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentelin.qxkj.BaseListFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.ClassEvaluateData;
import com.fentelin.qxkj.server.bean.school.ReqEvalute;
import com.fentelin.qxkj.server.bean.school.event.CreateEvaluteEvent;
import com.fentelin.qxkj.ui.school.adapter.ClassEvaluateAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程评价 页面
 */
public class ClassEvaluateFragment extends BaseListFragment {
    /**
     * Argument keys for the class aid and the initial evaluation list written by newInstance.
     */
    private static final String ARG_AID = "aid";
    private static final String ARG_DATA = "data";

    private ArrayList<ClassEvaluateData> evaluateList;

    private long aid;

    /**
     * @param aid 课程aid
     * @param list 默认显示的评论列表
     * @return A new instance of fragment ClassEvaluateFragment.
     */
    public static ClassEvaluateFragment newInstance(long aid, ArrayList<ClassEvaluateData> list) {
        ClassEvaluateFragment fragment = new ClassEvaluateFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_AID, aid);
        args.putParcelableArrayList(ARG_DATA, list);
        fragment.setArguments(args);
        return fragment;
    }

    public ClassEvaluateFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive even while no
        // view exists.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        aid = bundle.getLong(ARG_AID);
        evaluateList = bundle.getParcelableArrayList(ARG_DATA);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_school_class_evaluate, container, false);
        // The inflated layout is passed to the base class as its container. The inherited listView
        // is used only after that call.
        super.onCreateView(inflater, view, savedInstanceState);
        // The adapter is built over the list from the arguments, so the initial evaluations show
        // before any load.
        adapter = new ClassEvaluateAdapter(getContext(), evaluateList);
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);

        // Each time the view is created, a new LIST loader for the aid is handed to the base
        // class.
        loadFirstPage();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CreateEvaluteEvent event) {
        if (event != null) {
            ClassEvaluateData data = event.getEvaluateData();
            if (data != null) {
                // A new evaluation goes to index 0, so the newest appears first. Events without
                // data are ignored.
                adapter.add(0, data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadFirstPage() {
        ReqEvalute reqParam = new ReqEvalute(ReqEvalute.ReqEvaluteType.LIST, aid);
        setLoader(new ClassService.EvaluateLoader(reqParam));
    }

    @Override
    protected int getListViewId() {
        // Returns the list id in this fragment's layout for the base class hook.
        return R.id.list;
    }
}
