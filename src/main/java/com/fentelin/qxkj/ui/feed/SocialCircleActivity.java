/*
 * Shares an existing post, identified by tid, into other circles with an optional message. On
 * creation it loads a circle list from one of two CircleApi calls, picked by
 * AccountManager.needLogin. It keeps only public circles other than the source circle, and shows
 * them in a RecyclerView with check icons. Tapping an icon sets or clears the circle's is_system
 * to -1. The toolbar action checks the text and the ticked circles, then sends a ReqSocialCircle.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CircleListData;
import com.fentelin.qxkj.server.bean.feed.MineCircle;
import com.fentelin.qxkj.server.bean.feed.ReqSocialCircle;
import com.fentelin.qxkj.server.bean.feed.RspMineCircle;

import java.util.ArrayList;
import java.util.LinkedList;

public class SocialCircleActivity extends BaseCompatActivity implements View.OnClickListener {
    private LinearLayout circleLayout;
    private LoadingViewHolder loadingHolder;
    private EditText contentEdit;
    private RecyclerView recyclerView;
    private CircleAdapter circleAdapter;
    private long circleId;
    private long targetTid;

    /**
     * Holds every candidate circle, not just the ticked ones. A ticked circle is one whose
     * is_system has been set to -1 by the adapter.
     */
    private LinkedList<CircleListData> selectedCircles = new LinkedList<CircleListData>();

    public static void start(Context context, long targetTid, long circleId) {
        // If either id is zero, the call does nothing and no screen opens.
        if (circleId == 0 || targetTid == 0) {
            return;
        }

        Intent intent = new Intent(context, SocialCircleActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("tid", targetTid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_circle);
        // Both ids default to 0 when the extra is missing.
        circleId = getIntent().getLongExtra("circleId", 0);
        targetTid = getIntent().getLongExtra("tid", 0);

        circleLayout = (LinearLayout) findViewById(R.id.layout_circle);
        contentEdit = (EditText) findViewById(R.id.et_content);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        circleAdapter = new CircleAdapter(this);
        recyclerView.setAdapter(circleAdapter);

        View emptyView = findViewById(R.id.loading_container);
        // This activity is the click listener for the loading views, so btn_reload and
        // empty_action reach onClick and start a new load.
        loadingHolder = new LoadingViewHolder(circleLayout, emptyView, this, this);

        // Despite its name, getProgressDialog starts the circle request and switches the loading
        // view.
        getProgressDialog();
    }

    private void getProgressDialog() {
        // The loading view is set to state 4 before the request. The callback then shows 2 on
        // error, 1 for a missing or empty list, and 3 after the list is filled.
        loadingHolder.showView(4);
        if (AccountManager.needLogin) {
            CircleApi.getMineCircles(0L, -1, new ResponseCallback() {
                @Override
                public void onResponse(Object response, ApiError error) {
                    handleCircles((RspMineCircle) response, error);
                }

                public void handleCircles(RspMineCircle data, ApiError error) {
                    if (error != null || data == null || data.list == null || data.list.size() <= 0) {
                        if (error != null) {
                            loadingHolder.showView(2);
                        } else {
                            loadingHolder.showView(1);
                        }
                    } else {
                        // If filtering removes every circle, state 3 is still shown, with an empty
                        // list.
                        fillCircles(data);
                        loadingHolder.showView(3);
                    }
                }
            });
        } else {
            CircleApi.getCirclesByType(2, new ResponseCallback() {
                @Override
                public void onResponse(Object response, ApiError error) {
                    handleCircles((RspMineCircle) response, error);
                }

                public void handleCircles(RspMineCircle data, ApiError error) {
                    if (error != null || data == null || data.list == null || data.list.size() <= 0) {
                        if (error != null) {
                            loadingHolder.showView(2);
                        } else {
                            loadingHolder.showView(1);
                        }
                    } else {
                        fillCircles(data);
                        loadingHolder.showView(3);
                    }
                }
            });
        }
    }

    private void fillCircles(RspMineCircle data) {
        if (data.list == null || data.list.size() == 0) {
            return;
        }

        // Cleared before filling so a reload replaces the list instead of adding to it. This also
        // drops any ticks from before.
        selectedCircles.clear();
        for (MineCircle circle : data.list) {
            CircleListData circleData = circle.getCircleListData();
            // Circles with id 0, with is_public 0, or equal to the source circleId are left out.
            // For example, with circleId 7 and loaded ids 0, 7, 9 (public) and 12 (is_public 0),
            // only 9 is kept.
            if (circleData.circle_id == 0 || circleData.is_public == 0 || circleData.circle_id == circleId) {
                continue;
            }
            selectedCircles.add(circleData);
        }

        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
            case R.id.empty_action:
                getProgressDialog();
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.share_action_to;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_feeds_post_text;
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        // First guard: there are no candidate circles at all. The check further down catches
        // candidates with none ticked.
        if (selectedCircles.size() == 0) {
            showShortToast("请选择要发表的圈子");
            return;
        }

        String conent = contentEdit.getText().toString().trim();
        // The trimmed text may be empty, but it may not be longer than 300 characters. A
        // 301-character message is refused with a toast.
        int maxLimit = 300;
        if (!TextUtils.isEmpty(conent) && conent.length() > maxLimit) {
            showShortToast("输入的内容不能超过" + maxLimit);
            return;
        }

        // is_system == -1 marks a circle the user has checked
        ArrayList<Long> circleIds = new ArrayList<Long>();
        for (CircleListData circle : selectedCircles) {
            if (circle.is_system == -1) {
                circleIds.add(circle.circle_id);
            }
        }

        if (circleIds.size() == 0) {
            showShortToast("请选择要发表的圈子");
            return;
        }

        // The request carries the trimmed text and only the ids of the ticked circles.
        ReqSocialCircle req = new ReqSocialCircle(targetTid, conent, circleIds);
        CircleApi.shareToCircles(req, new ResponseCallback() {
            @Override
            public void onResponse(Object result, ApiError e) {
                handleResult((ObjectCode) result, e);
            }

            public void handleResult(ObjectCode data, ApiError e) {
                // Toasts go through the application context. Only success closes the screen; a
                // failure leaves the selection in place so the user can try again.
                if (e != null || data == null) {
                    XLTToast.makeText(LsgApplication.getContext(), "分享到圈子失败").show();
                } else {
                    XLTToast.makeText(LsgApplication.getContext(), "分享到圈子成功").show();
                    finish();
                }
            }
        });
    }

    private class CircleViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView checkView;

        public CircleViewHolder(View root) {
            super(root);
            nameView = (TextView) root.findViewById(R.id.tv_name);
            checkView = (ImageView) root.findViewById(R.id.iv_check);
        }
    }

    /**
     * Displays selectedCircles directly. The adapter is also the click listener for every check
     * icon and finds the row from the view's tag.
     */
    private class CircleAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        LayoutInflater inflater;

        public CircleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public CircleViewHolder inflateItem(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.item_social_circle, parent, false);
            CircleViewHolder holder = new CircleViewHolder(root);
            // One listener serves all rows; the row is identified later by the tag set in
            // bindItem.
            holder.checkView.setOnClickListener(this);
            return holder;
        }

        public void bindItem(CircleViewHolder holder, int position) {
            CircleListData circleData = selectedCircles.get(position);

            // Stores the adapter position as an Integer tag, which onClick reads back to find the
            // circle.
            holder.checkView.setTag(position);
            holder.nameView.setText(circleData.circle_name);

            // The icon shows the selected image only when is_system is -1.
            int resId = R.mipmap.select_gray;
            if (circleData.is_system == -1) {
                resId = R.mipmap.select;
            }
            holder.checkView.setImageResource(resId);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CircleViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return selectedCircles.size();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_check: {
                    // The tag is the boxed position stored in bindItem, so this cast unboxes it.
                    int position = (Integer) v.getTag();
                    CircleListData circleData = selectedCircles.get(position);
                    if (circleData != null) {
                        // Toggles between -1 and 0. For example, a circle loaded with is_system 1
                        // becomes -1 on the first tap and 0 on the second, so its loaded value is
                        // not restored.
                        circleData.is_system = circleData.is_system == -1 ?
                                0 : -1;
                    }

                    // Every row is redrawn, though only one icon changed.
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
