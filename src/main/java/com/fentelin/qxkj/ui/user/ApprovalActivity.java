/*
 * Lists the approvals for one school, whose id arrives as an Intent extra. On creation the screen
 * reads the id and backs an adapter with an empty list. It attaches the adapter to the inherited
 * pull-to-refresh list and starts the approval loader through the base class. Rows are appended
 * only when a load succeeds with a non-empty list.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fentelin.qxkj.BaseListActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.school.BaseRspList;
import com.fentelin.qxkj.server.bean.user.MyApprovalData;
import com.fentelin.qxkj.server.bean.user.ReqListApproval;
import com.fentelin.qxkj.ui.user.adapter.ApprovalAdapter;

import java.util.ArrayList;
import java.util.List;

public class ApprovalActivity extends BaseListActivity {
    /**
     * The key under which start stores the school id and loadApprovals reads it.
     */
    public static final String EXTRA_SCHOOL_ID = "school_id";

    public static void start(Context context, long schoolId) {
        Intent intent = new Intent(context, ApprovalActivity.class);
        intent.putExtra(EXTRA_SCHOOL_ID, schoolId);
        context.startActivity(intent);
    }

    private UserApi.ApprovalLoader request;
    private long schoolId;
    private List<MyApprovalData> approvals;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_approval);
        loadApprovals();
    }

    private void loadApprovals() {
        // Without the extra, schoolId is 0, and the request is still sent with that value.
        schoolId = getIntent().getLongExtra(EXTRA_SCHOOL_ID,0);
        approvals = new ArrayList<MyApprovalData>();
        listAdapter = new ApprovalAdapter(this, approvals);
        ((ListView)(pullRefreshListView.getRefreshableView())).setAdapter(listAdapter);
        // The loader is kept in a field and its request is built from the school id read above.
        request = new UserApi.ApprovalLoader(new ReqListApproval(schoolId));
        startLoading(request, new ListCallback(){

            @Override
            public void onSuccess(BaseRspList baseRspList) {
                // A null or empty page leaves the adapter untouched, so rows already shown stay in
                // place.
                if(baseRspList.getList()!=null && !baseRspList.getList().isEmpty()){
                    listAdapter.addAll(baseRspList.getList());
                    listAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    @Override
    protected int getListViewId() {
        return R.id.list;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_text_my_approval;
    }
}
