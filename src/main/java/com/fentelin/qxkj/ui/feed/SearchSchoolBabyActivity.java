/*
 * Searches the babies of the current user's baby's school by name. A tap on the verify button
 * fetches the whole same-school list for that baby and keeps only the entries whose name contains
 * the typed text. The adapter then shows them, with the LoadingViewHolder choosing between the
 * loading, network-error, no-data and data views. The same onClick serves as the
 * LoadingViewHolder's listener, so a retry runs the search again with whatever is in the input.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.RspSchoolBaby;
import com.fentelin.qxkj.server.bean.user.SchoolBabyData;
import com.fentelin.qxkj.ui.feed.adapter.SchoolBabyAdapter;

import java.util.LinkedList;

/**
 * Finds a classmate's baby of my baby's school by name, to follow its baby circle.
 */
public class SearchSchoolBabyActivity extends BaseCompatActivity implements View.OnClickListener {
    private SchoolBabyAdapter adapter;
    private LoadingViewHolder loadingHolder;
    private EditText input;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchSchoolBabyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_school_baby);
        input = (EditText) findViewById(R.id.et_input);
        // Set in code so the field takes plain single-line text for a name.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.school_text_search);
        findViewById(R.id.tv_verify).setOnClickListener(this);
        PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pulling is turned off; one request brings back the whole list.
        list.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new SchoolBabyAdapter(this, AttentionSchoolBabyActivity.TYPE_BY_BABY);
        list.getRefreshableView().setAdapter(adapter);
        loadingHolder = new LoadingViewHolder(list, findViewById(R.id.loading_container), this, this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.circle_title_attention_by_baby;
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so input made only of spaces counts as empty, and no request is sent.
        final String name = input.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_LOADING);
        // Only the baby's uid and the type go to the server. The name never leaves the device, and
        // filtering happens below.
        UserApi.getSameSchoolBabies(String.valueOf(AccountManager.getUserInfo2().getBaobaodata().baobaouid),
                AttentionSchoolBabyActivity.TYPE_BY_BABY, new ResponseCallback<RspSchoolBaby>() {
                    @Override
                    public void onResponse(RspSchoolBaby data, ApiError error) {
                        if (error != null || data == null || data.list == null) {
                            loadingHolder.showView(LoadingViewHolder.VIEW_TYPE_NO_NOTWORK);
                            return;
                        }
                        LinkedList<SchoolBabyData> found = new LinkedList<SchoolBabyData>();
                        for (SchoolBabyData baby : data.list) {
                            // A case-sensitive substring match, so "Ann" matches "Hanna" but not
                            // "anna". Entries with a null name are left out.
                            if (baby.name != null && baby.name.contains(name)) {
                                found.add(baby);
                            }
                        }
                        // Each search replaces the previous results outright.
                        adapter.setBabies(found);
                        // A successful response with no matches shows the no-data view, not the
                        // error view.
                        loadingHolder.showView(found.isEmpty() ? LoadingViewHolder.VIEW_TYPE_NO_DATA
                                : LoadingViewHolder.VIEW_TYPE_DATA);
                    }
                });
    }
}
