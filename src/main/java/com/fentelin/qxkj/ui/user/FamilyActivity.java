/*
 * Shows the members of one family circle in a pull-to-refresh list, loads more rows on pull-up and
 * opens a member's detail screen on tap. The first load and any reload go through
 * getProgressDialog, which also switches the loading holder between its states. Pull-down goes
 * through refresh and pull-up through loadMore, and all three call CircleApi.getMineCircle with
 * the circle id from the launching intent. showCircle resets the paging state that loadMore reads,
 * and CircleAdapter holds the rows in memory. EventBus events from other screens change or drop
 * single rows without a reload.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.event.FamilyModifiedEvent;
import com.fentelin.qxkj.event.IdEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.MineCircle;
import com.fentelin.qxkj.server.bean.feed.RspMineCircle;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:亲情圈列表
 */
public class FamilyActivity extends BaseCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private CircleAdapter adapter;
    /**
     * Last page loaded; each full load sets it to 1 and each appended page raises it by one.
     */
    private int pageIndex;
    /**
     * Row count the server reported on the last full load; loadMore compares it with pageIndex to
     * decide whether more pages exist.
     */
    private int totalCount;
    private LoadingViewHolder loadingHolder;
    private long circleId;
    /**
     * Not used for loading; it is only passed on to the member detail screen.
     */
    private long babyId;

    /**
     * Both ids travel as long extras under the keys that onCreate reads back.
     */
    public static void start(Context context, long circleId, long babyId) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("babyId", babyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family);

        // A missing extra reads as 0.
        circleId = getIntent().getLongExtra("circleId", 0);
        babyId = getIntent().getLongExtra("babyId", 0);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull-down, which calls refresh, and pull-up, which calls loadMore.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        // The adapter and the item click listener go on the inner ListView, not on the refresh
        // wrapper.
        listView = refreshListView.getRefreshableView();
        adapter = new CircleAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // empty view
        View contentView = findViewById(R.id.loading_container);
        // This activity is handed to the holder, and onClick reloads for the empty_action and
        // btn_reload ids.
        loadingHolder = new LoadingViewHolder(refreshListView, contentView, this, this);
        // Registered here and unregistered in onDestroy, so the two subscribers below only run
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FamilyModifiedEvent event) {
        if (event != null && adapter != null) {
            // Only events with a non-empty relation name are applied; the adapter updates the
            // first row whose member id matches and that already has a relation.
            if (!TextUtils.isEmpty(event.gxname)) {
                adapter.updateRelation(event.memberId, event.attentionType, event.gxid, event.gxname);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdEvent event) {
        // Ids of 0 or below are ignored; a matching row is removed in place without a reload.
        if (event != null && event.id > 0) {
            adapter.removeMember(event.id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load starts after onCreate has built the list and the loading holder.
        getProgressDialog();
    }

    private void getProgressDialog() {
        // State 4 shows while the request runs; the callback then picks 3 when data came back, 2
        // on an error, and 1 when neither arrived.
        loadingHolder.showView(4);
        // In loadMore the third argument carries the page number; here it is empty.
        CircleApi.getMineCircle(circleId, "", "", new ResponseCallback<RspMineCircle>() {
            @Override
            public void onResponse(RspMineCircle response, ApiError error) {
                if (error == null && response != null) {
                    showCircle(response);
                    loadingHolder.showView(3);
                } else if (error != null) {
                    loadingHolder.showView(2);
                } else {
                    loadingHolder.showView(1);
                }
            }
        });
    }

    private void refresh() {
        CircleApi.getMineCircle(circleId, "", "", new ResponseCallback<RspMineCircle>() {
            @Override
            public void onResponse(RspMineCircle data, ApiError error) {
                // The pull indicator closes one second after the response arrives, whether or not
                // the call succeeded.
                refreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                }, 1000);
                // On failure the rows already on screen stay as they are.
                if (error == null && data != null) {
                    showCircle(data);
                }
            }
        });
    }

    private void showCircle(RspMineCircle response) {
        // Every full load restarts paging at page 1, so a refresh after several pull-ups replaces
        // the appended rows with the first page.
        pageIndex = 1;
        totalCount = response.count;
        adapter.setCircles(response.list);
    }

    private void loadMore() {
        // Treats each page as 20 rows. With totalCount 45, pageIndex 1 asks for page 2 (20 < 45),
        // pageIndex 2 asks for page 3 (40 < 45), and pageIndex 3 stops (60 >= 45). A count of 0 or
        // less also stops.
        if (totalCount <= 0 || pageIndex * 20 >= totalCount) {
            showShortToast(getString(R.string.toast_text_no_data));
            // The indicator still has to be closed here, because no request is made that would
            // close it.
            refreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                }
            }, 1000);
        } else {
            CircleApi.getMineCircle(
                    circleId, "", String.valueOf(pageIndex + 1),
                    new ResponseCallback<RspMineCircle>() {
                        @Override
                        public void onResponse(RspMineCircle data, ApiError error) {
                            refreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshListView.onRefreshComplete();
                                }
                            }, 1000);
                            if (error == null && data != null) {
                                // pageIndex only advances on success, so a failed pull-up asks for
                                // the same page next time.
                                pageIndex++;
                                adapter.appendCircles(data.list);
                            }
                        }
                    });
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.family_title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids reload the whole list through the initial-load path, including its loading
            // states.
            case R.id.empty_action:
            case R.id.btn_reload:
                getProgressDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the parent's adapter, whose positions match the clicked row even when the
        // list carries header views, so they can differ from CircleAdapter indexes.
        MineCircle circle = (MineCircle) parent.getAdapter().getItem(position);
        if (circle != null) {
            ShowFamilyActivity.start(this, circle, babyId);
        }
    }

    /**
     * Keeps the rows in a LinkedList that full loads (setCircles) replace and pages
     * (appendCircles) extend, and binds each row to item_user_family.
     */
    private class CircleAdapter extends BaseAdapter {

        LayoutInflater inflater;
        LinkedList<MineCircle> circles;
        Context context;

        public CircleAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            circles = new LinkedList<MineCircle>();
        }

        public void setCircles(LinkedList<MineCircle> datas) {
            // The list is cleared first, so a null or empty list leaves the adapter empty, and the
            // change is still announced.
            circles.clear();
            if (datas != null && datas.size() > 0) {
                circles.addAll(datas);
            }
            notifyDataSetChanged();
        }

        public void appendCircles(LinkedList<MineCircle> datas) {
            // Nothing is announced when the page is null or empty.
            if (datas != null && datas.size() > 0) {
                circles.addAll(datas);
                notifyDataSetChanged();
            }
        }

        public void removeMember(long memberId) {
            for (MineCircle circle : circles) {
                // Rows without a relation never match.
                if (circle.circle_member_id == memberId && circle.ext_relation != null) {
                    circles.remove(circle);
                    notifyDataSetChanged();
                    // Breaking right after remove keeps the for-each iterator from moving on over
                    // the list it just changed.
                    break;
                }
            }
        }

        public void updateRelation(long memberId, int attention_type, int gxid, String gxname) {
            for (MineCircle circle : circles) {
                if (circle.circle_member_id == memberId && circle.ext_relation != null) {
                    circle.ext_relation.gxid = gxid;
                    circle.ext_relation.gxname = gxname;
                    // The row object is changed in place; the view shows the change on
                    // notifyDataSetChanged.
                    circle.attention_type = attention_type;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return circles.size();
        }

        @Override
        public Object getItem(int position) {
            return getCircle(position);
        }

        public MineCircle getCircle(int position) {
            return circles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, not a member id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CircleViewHolder holder = null;
            // A new row is inflated once and its child views are cached in a holder stored as the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_user_family, parent, false);
                holder = new CircleViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.user_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (CircleViewHolder) convertView.getTag();
            }
            MineCircle item = getCircle(position);
            ImageLoader.getInstance().displayImage(item.getCircleMember().avatar, holder.avatarView,
                    ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
            // Each field is set or cleared on every bind, so a recycled row never shows the
            // previous member's text.
            if (item.ext_relation != null) {
                holder.nameView.setText(item.ext_relation.gxname);
            } else {
                holder.nameView.setText("");
            }
            if (item.ext_browse != null) {
                StringBuffer info = new StringBuffer();
                // The visit prefix appears only for counts above 0. A count of 3 gives "访问3次 "
                // followed by the formatted create time; a count of 0 gives just the time.
                if (item.ext_browse.browse_count > 0) {
                    info.append(String.format("访问%d次 ", item.ext_browse.browse_count));
                }
                info.append(DateUtil.parseTime(context, item.ext_browse.create_time));
                holder.infoView.setText(info.toString());
            } else {
                holder.infoView.setText("");
            }

            // Made visible before the branch because a recycled row may have been hidden by the
            // else case.
            holder.typeView.setVisibility(View.VISIBLE);
            // attention_type 2 and 1 each get a badge with its own background and label; any other
            // value hides the badge.
            if (item.attention_type == 2) {
                holder.typeView.setBackgroundResource(R.drawable.btn_main_bg);
                holder.typeView.setText("圈主");
            } else if (item.attention_type == 1) {
                holder.typeView.setBackgroundResource(R.drawable.btn_bg_login_wechat);
                holder.typeView.setText("管理员");
            } else {
                holder.typeView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Child views of one row, cached in the row's tag by getView.
     */
    private class CircleViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public TextView infoView;
        public TextView typeView;
    }

}
