/*
 * Lists discovery actions of one type, passed in through start, and opens a web page for a tapped
 * item. onCreate wires up the pull-to-refresh list, an adapter with an empty list, item clicks and
 * a LoadingViewHolder, then makes the first request through getProgressDialog. That first load and
 * the reload views drive the loading holder's states. A pull-down goes through refreshActions,
 * which replaces the rows only on success and otherwise keeps the old ones. Both paths end in
 * showActions, which swaps the adapter data and keeps the same list in actions for click lookups.
 */
package com.fentelin.qxkj.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.DiscoveryApi;
import com.fentelin.qxkj.server.bean.discovery.Action;
import com.fentelin.qxkj.server.bean.discovery.ActionParam;
import com.fentelin.qxkj.server.bean.discovery.RspAction;
import com.fentelin.qxkj.ui.WebViewActivity;
import com.fentelin.qxkj.ui.discovery.adapter.ActionAdapter;

import java.util.LinkedList;
import java.util.List;

public class ActionActivity extends BaseCompatActivity  implements View.OnClickListener{
    private ListView listView;
    private ActionAdapter adapter;
    private PullToRefreshListView refreshList;
    private List<Action> actions;
    private LoadingViewHolder loadingHolder;
    /**
     * Type text from the start intent; it serves both as the title and as the request filter.
     */
    private String actionType;

    public static void start(Context context, String typeStr) {
        Intent intent = new Intent(context, ActionActivity.class);
        intent.putExtra("typeStr", typeStr);
        // NEW_TASK lets start be called with a non-activity context, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        // titleView is inherited from the base class and may be null, so the title is set only
        // when it exists.
        actionType = getIntent().getStringExtra("typeStr");
        if(titleView != null) {
            titleView.setText(actionType);
        }
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = refreshList.getRefreshableView();
        // Only pull-down is enabled, so onPullUpToRefresh below is not expected to fire and stays
        // empty.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshActions();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        View loadingContainer = findViewById(R.id.loading_container);
        // This activity is the click listener, so the reload and empty views route to onClick and
        // restart the first load.
        loadingHolder = new LoadingViewHolder(refreshList, loadingContainer, this, this);
        // Starts empty; rows appear only after showActions.
        adapter = new ActionAdapter(LsgApplication.getContext(), new LinkedList<Action>());
        listView.setAdapter(adapter);
        setListItemClick();
        getProgressDialog();
    }
    @Override
    protected int getTitleRes() {
        return R.string.action_title;
    }

    private void setListItemClick() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.d("dianjile" + position);
                Intent intent = new Intent(LsgApplication.getContext(),WebViewActivity.class);
                // Position is shifted down by one to index actions, so tapping position 1 opens
                // actions[0]. The URL is relative and carries that item's blogid and type.
                intent.putExtra("load_url",String.format("discover.php?mod=info&blogid=%s&type=%s",actions.get(position-1).blogid,actions.get(position-1).type));
                startActivity(intent);
            }
        });

    }

    /**
     * Shows holder state 4 while the request runs. On the callback it shows state 3 after
     * displaying a non-empty list, state 2 for any error, and state 1 when there is no error but
     * the result is null or its list is empty.
     */
    protected void getProgressDialog() {
        loadingHolder.showView(4);
        // A fresh default ActionParam is built on each call, so repeated loads send identical
        // parameters along with actionType.
        ActionParam actionParam = new ActionParam();
        DiscoveryApi.getActions(actionParam, actionType,
                new ResponseCallback() {
                    @Override
                    public void onResponse(Object result, ApiError error) {
                        onActionsLoaded((RspAction) result, error);
                    }

                    public void onActionsLoaded(RspAction result, ApiError error) {
                        if (error == null && result != null
                                && result.list.size() > 0) {
                            showActions(result);
                            loadingHolder.showView(3);
                        } else if (error != null) {
                            loadingHolder.showView(2);
                        } else {
                            loadingHolder.showView(1);
                        }
                    }
                });
    }

    protected void refreshActions() {
        ActionParam actionParam = new ActionParam();
        DiscoveryApi.getActions(actionParam, actionType,
                new ResponseCallback() {
                    @Override
                    public void onResponse(Object result, ApiError error) {
                        onActionsRefreshed((RspAction) result, error);
                    }

                    public void onActionsRefreshed(RspAction result,
                                                   ApiError error) {
                        // The pull indicator is closed one second after every response, success or
                        // failure, so a failed refresh still ends the pull state.
                        refreshList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshList.onRefreshComplete();
                            }
                        }, 1000);

                        // On an error or an empty list, the rows already shown stay in place and
                        // the holder state is left unchanged.
                        if (error == null && result != null
                                && result.list.size() > 0) {
                            showActions(result);
                        }
                    }
                });
    }

    // 刷新所有数据
    protected void showActions(RspAction result) {
        // The adapter is cleared and refilled, and actions then points at the same list, so click
        // positions index the rows shown.
        adapter.clear();
        adapter.setDatas(result.list);
        actions = result.list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Both the reload button and the empty view rerun the full first load, which shows the
        // loading state again.
        case R.id.btn_reload:
        case R.id.empty_action:
            getProgressDialog();
            break;
        default:
            break;
        }
    }
}
