/*
 * Shows a paged ranking list for one circle, fetched through CircleApi.getCircleRank and drawn by
 * an inner adapter with topic, like and reply counts per member. On creation the first page is
 * loaded while the loading holder covers the list. Afterwards, pulling down reloads page one and
 * pulling up asks for the next page. currentPage and totalCount are shared by these paths: they
 * are reset from each first-page response and decide whether another page exists. The adapter can
 * pin the current member's own entry above the ranked rows and styles that row differently.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.bean.feed.CircleRankData;
import com.fentelin.qxkj.server.bean.feed.RspCircleRank;
import com.fentelin.qxkj.server.CircleApi;

import java.util.LinkedList;

/** 圈子排行榜 */
public class CircleRankActivity extends BaseCompatActivity implements OnClickListener {
    /**
     * Page length the server is assumed to use; loadMore multiplies it by currentPage to estimate
     * how many rows are already loaded.
     */
    private final static int PAGE_SIZE = 20;
    /**
     * Stays 0 when the starting intent carries no "circleId" extra, and that 0 is still sent in
     * every request.
     */
    private Long circleId;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Built in onCreate; every response handler writes into it, so it must exist before the first
     * request is made.
     */
    public CircleRankActivity.CircleRankAdapter rankAdapter;
    private LoadingViewHolder loadingViewHolder;
    /**
     * 1-based index of the last page merged into the list; set to 1 by each first-page load and
     * raised only when a further page arrives.
     */
    private int currentPage;
    /**
     * Total row count reported by the first-page response; 0 or less disables paging in loadMore.
     */
    private int totalCount;

    /**
     * Entry point for opening the ranking of a given circle; the id travels as a long extra read
     * back in onCreate.
     */
    public static void start(Context context, long circleId) {
        Intent intent = new Intent(context, CircleRankActivity.class);
        intent.putExtra("circleId", circleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_rank);
        circleId = getIntent().getLongExtra("circleId", 0);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables both gestures: pull down calls reloadRank and pull up calls loadMore.
        refreshListView.setMode(Mode.BOTH);
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadRank();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        listView = refreshListView.getRefreshableView();
        rankAdapter = new CircleRankAdapter(this);
        listView.setAdapter(rankAdapter);
        View loadingView = findViewById(R.id.loading_container);
        // The activity is passed as the click listener, so the holder's buttons come back through
        // onClick.
        this.loadingViewHolder = new LoadingViewHolder(this.refreshListView, loadingView, this, this);
        getProgressDialog();
    }

    /**
     * Despite its name this does the initial load: it puts the loading holder in state 4 and
     * requests the first page, marked by an empty page string.
     */
    private void getProgressDialog() {
        loadingViewHolder.showView(4);
        CircleApi.getCircleRank(this.circleId, "", new ResponseCallback<RspCircleRank>() {
            @Override
            public void onResponse(RspCircleRank data, ApiError error) {
                this.handleRankResponse(data, error);
            }

            public void handleRankResponse(RspCircleRank data, ApiError error) {
                // Only a non-empty list counts as content (state 3); an error gives state 2 and an
                // empty or missing list gives state 1.
                if (error == null && data != null && data.list != null && data.list.size() > 0) {
                    showRankData(data);
                    loadingViewHolder.showView(3);
                } else if (error != null) {
                    loadingViewHolder.showView(2);
                } else {
                    loadingViewHolder.showView(1);
                }
            }
        });
    }

    /**
     * Every first-page response goes through here, which resets paging so later pull-ups continue
     * from page 2.
     */
    private void showRankData(RspCircleRank data) {
        currentPage = 1;
        totalCount = data.count;
        rankAdapter.setRankData(data.list, data.ext_current_member_order);
    }

    /**
     * Pull-down refresh: fetches page one again without touching the loading holder, so the
     * current rows stay visible while it runs.
     */
    private void reloadRank() {
        CircleApi.getCircleRank(this.circleId, "", new ResponseCallback<RspCircleRank>() {
            @Override
            public void onResponse(RspCircleRank data, ApiError error) {
                this.handleRefreshResponse(data, error);
            }

            public void handleRefreshResponse(RspCircleRank data, ApiError error) {
                // The refresh indicator is released one second later whether the call succeeded or
                // not, so a failed reload still ends the pull gesture.
                CircleRankActivity.this.refreshListView.postDelayed(new Runnable() {
                    public void run() {
                        CircleRankActivity.this.refreshListView.onRefreshComplete();
                        CircleRankActivity.this.refreshListView.setMode(Mode.BOTH);
                    }
                }, 1000L);
                // Unlike the initial load, an empty list is accepted here and clears the rows; on
                // error the old rows are kept.
                if (error == null && data != null && data.list != null) {
                    showRankData(data);
                }

            }
        });
    }

    private void loadMore() {
        // Requests another page only while the rows loaded so far are fewer than the total, e.g.
        // totalCount 45: after page 2, 40 < 45 fetches page 3; after page 3, 60 < 45 fails and the
        // toast is shown instead.
        if (this.totalCount > 0 && this.currentPage * PAGE_SIZE < this.totalCount) {
            CircleApi.getCircleRank(this.circleId, String.valueOf(this.currentPage + 1), new ResponseCallback<RspCircleRank>() {
                @Override
                public void onResponse(RspCircleRank data, ApiError error) {
                    this.handleMoreResponse(data, error);
                }

                public void handleMoreResponse(RspCircleRank data, ApiError error) {
                    refreshListView.postDelayed(new Runnable() {
                        public void run() {
                            CircleRankActivity.this.refreshListView.onRefreshComplete();
                            refreshListView.setMode(Mode.BOTH);
                        }
                    }, 1000L);
                    if (error == null && data != null && data.list != null) {
                        // The page counter moves only on success, so a failed page is asked for
                        // again on the next pull-up.
                        CircleRankActivity.this.currentPage++;
                        rankAdapter.appendItems(data.list);
                    }
                }
            });
        } else {
            this.showShortToast(getString(R.string.toast_text_no_data));
            // With no more pages the request is skipped, but the pull indicator is still released
            // after the same one-second delay.
            this.refreshListView.postDelayed(new Runnable() {
                public void run() {
                    CircleRankActivity.this.refreshListView.onRefreshComplete();
                }
            }, 1000L);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the empty-state action and the reload button restart the full initial load,
            // including the loading state.
            case R.id.empty_action:
            case R.id.btn_reload:
                this.getProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.circle_rank_title;
    }

    /**
     * Caches the row's child views on the row via setTag so recycled rows skip the findViewById
     * calls.
     */
    private class ViewHolder {
        public ImageView rankIcon;
        public ImageView userLogo;
        public TextView rankNum;
        public TextView titleView;
        public TextView topicsNumView;
        public TextView likeNumView;
        public TextView replyNumView;
    }

    private class CircleRankAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        LinkedList<CircleRankData> items;

        public CircleRankAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            items = new LinkedList<>();
        }

        /**
         * Replaces all rows with a fresh first page. A null list leaves the current rows
         * unchanged. A member entry whose statistics_id is above 0 is pinned at index 0, so the
         * row count becomes list size + 1.
         */
        public void setRankData(LinkedList<CircleRankData> data, CircleRankData ext_current_member_order) {
            if (data != null) {
                items.clear();
                items.addAll(data);
                if (ext_current_member_order != null && ext_current_member_order.statistics_id > 0) {
                    items.addFirst(ext_current_member_order);
                }
                this.notifyDataSetChanged();
            }
        }

        /**
         * Adds a later page after the existing rows; the caller checks for null before calling.
         */
        public void appendItems(LinkedList<CircleRankData> data) {
            this.items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getItemAt(position);
        }

        public CircleRankData getItemAt(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.item_circle_rank, parent, false);
                holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_rank);
                holder.userLogo = (ImageView) convertView.findViewById(R.id.user_logo);
                holder.rankNum = (TextView) convertView.findViewById(R.id.tv_rank_num);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.topicsNumView = (TextView) convertView.findViewById(R.id.tv_topics_num);
                holder.likeNumView = (TextView) convertView.findViewById(R.id.tv_like_num);
                holder.replyNumView = (TextView) convertView.findViewById(R.id.tv_reply_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CircleRankData item = this.getItemAt(position);
            ImageLoader.getInstance().displayImage(item.getCircleMember().avatar, holder.userLogo, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
            holder.titleView.setText(item.realname);
            holder.topicsNumView.setText(String.format("话题: %d", item.topics_count));
            holder.likeNumView.setText(String.format("点赞: %d", item.like_count));
            holder.replyNumView.setText(String.format("回复: %d", item.comments_count));
            // A recycled row may have had its icon hidden, so visibility is set back before the
            // rank check.
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankNum.setText(String.valueOf(item.statistics_order));
            // Ranks 1 to 3 get a medal image with white number text; any other rank gets grey text
            // and no icon.
            if (item.statistics_order == 1) {
                holder.rankIcon.setImageResource(R.mipmap.rank1);
                holder.rankNum.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (item.statistics_order == 2) {
                holder.rankIcon.setImageResource(R.mipmap.rank2);
                holder.rankNum.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (item.statistics_order == 3) {
                holder.rankIcon.setImageResource(R.mipmap.rank3);
                holder.rankNum.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.rankNum.setTextColor(Color.parseColor("#999999"));
                holder.rankIcon.setVisibility(View.GONE);
            }
            // The pinned own-entry row at position 0 always uses the plain grey style, even for a
            // top-three rank, so it is not shown as a medal row. The same member further down the
            // list keeps the normal styling.
            if (item.uid == AccountManager.getUserInfo2().uid) {
                if (position == 0) {
                    holder.rankNum.setTextColor(Color.parseColor("#999999"));
                    holder.rankIcon.setVisibility(View.GONE);
                }

            }
            return convertView;
        }
    }
}
