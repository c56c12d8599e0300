/*
 * Shows the feeds of one circle in a pull-to-refresh list, with a cover header and an empty-state
 * header above the rows. start passes a PostToParam extra, onCreate builds the views, and
 * onPostCreate loads the first page and the circle info. Pulling down reloads from tomorrow's
 * start-of-day timestamp and redraws the cover, while pulling up asks for the next page using the
 * adapter's modify times. EventBus events keep the adapter in step with posts, deletions, comments
 * and circle edits. If a feed event for this circle changed the list, finish posts a BooleanEvent.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.event.BooleanEvent;
import com.fentelin.qxkj.event.CircleModifiedEvent;
import com.fentelin.qxkj.event.CommentEvent;
import com.fentelin.qxkj.event.FeedsEvent;
import com.fentelin.qxkj.event.NamedTimeEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CircleInfo;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MineCircle;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.bean.feed.ReqFeedsList;
import com.fentelin.qxkj.server.bean.feed.RspFeedsList;
import com.fentelin.qxkj.ui.feed.adapter.FeedsListAdapter;
import com.fentelin.qxkj.ui.user.FamilyActivity;
import com.fentelin.qxkj.ui.user.LoginGuard;
import com.fentelin.qxkj.util.UIHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 圈子内动态
 */
public class CircleFeedsActivity extends BaseCompatActivity
    implements View.OnClickListener{
  /**
   * Used with pageIndex in loadNextPage to decide whether the server still has rows beyond those
   * already shown.
   */
  private static final int PAGE_SIZE = 20;
  private PullToRefreshListView refreshList;
  private ListView listView;
  private FeedsListAdapter adapter;
  private TextView progressView;
  private View emptyView, coverView;
  private FrameLayout contentFrame;
  private LoadingViewHolder loadingHolder;
  private PostToParam postParam;
  private CircleInfo circleInfo;
  /**
   * headerCount is added to an adapter position to get a ListView row; it starts at 2 and
   * addCoverHeader raises it to 3.
   */
  private int pageIndex, totalCount, headerCount = 2;
  /**
   * Set only by the feed upsert and removal events; finish posts a BooleanEvent only when it is
   * true.
   */
  private boolean dataChanged = false;
  /**
   * Default cap on cover avatars, recomputed from the screen width in onCreate and applied in
   * bindCircleInfo.
   */
  private int maxAvatars = 5;
  private LayoutInflater inflater;

  /**
   * Launch CircleFeedsActivity.
   * 
   * @param param Post to bean
   */
  public static void start(Context context, PostToParam param) {
    Intent intent = new Intent(context, CircleFeedsActivity.class);
    // The key must match the one onCreate reads, or the activity finishes at once.
    intent.putExtra("key_post_to", param);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_circle_feeds);
    // Registered before the null check, and unregistered in onDestroy, which also runs after the
    // early finish.
    EventBus.getDefault().register(this);

    Intent intent = getIntent();
    if (intent != null) {
      postParam = intent.getParcelableExtra("key_post_to");
    }

    if (postParam == null) {
      finish();
    } else {
      // An empty name falls back to the default label, which bindCircleInfo later refuses to copy
      // from the server.
      postParam.name = TextUtils.isEmpty(postParam.name) ? "关注的圈" : postParam.name;
      if (titleView != null) {
        titleView.setText(postParam.name);
      }

      refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
      // BOTH enables pull-down refresh and pull-up paging; refreshFeeds sets it again once a
      // refresh completes.
      refreshList.setMode(PullToRefreshBase.Mode.BOTH);
      refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
          refreshFeeds();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
          loadNextPage();
        }

      });

      listView = refreshList.getRefreshableView();
      // Pauses image loading while the list scrolls or flings, so avatars do not load mid-scroll.
      listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

      adapter = new FeedsListAdapter(this, postParam);
      listView.setAdapter(adapter);

      progressView = (TextView) findViewById(R.id.post_progress);
      // The cover header is added first so it sits above the empty header, and this call also sets
      // headerCount.
      addCoverHeader();
      addEmptyHeader();
      // Shows the count of unfinished post tasks as soon as the views exist.
      getProgressDialog();
      progressView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          FeedsTaskActivity.start(CircleFeedsActivity.this, postParam);
          // Recounts tasks after opening the task screen so the banner reflects the current list.
          getProgressDialog();
        }

      });
      contentFrame = (FrameLayout) findViewById(R.id.frame_content);
      View loadingContainer = findViewById(R.id.loading_container);
      loadingHolder = new LoadingViewHolder(contentFrame, loadingContainer, this, this);

      inflater = getLayoutInflater();
      // With, say, a 1080 px screen, space_15_0 = 45, height_30 = 90 and space_5_0 = 15: 1080 −
      // 135 = 945 px, giving 10 avatars with 45 px left; 45 < 9 × 15, so maxAvatars drops to 9.
      int avatarPadding =
          getResources().getDimensionPixelSize(R.dimen.space_15_0) * 3;
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      int totalPadding = dm.widthPixels - avatarPadding;
      if (totalPadding > 0) {
        maxAvatars = totalPadding / getResources().getDimensionPixelSize(R.dimen.height_30);
        int morePadding =
            totalPadding % getResources().getDimensionPixelSize(R.dimen.height_30);
        // The leftover width must cover the gaps between avatars; when it is zero or too small,
        // one avatar is dropped.
        if (morePadding != 0
            && morePadding >= (maxAvatars - 1)
                * getResources().getDimensionPixelSize(R.dimen.space_5_0)) {
        } else {
          maxAvatars = maxAvatars - 1;
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(FeedsEvent event) {
    // Recounts pending tasks because this event can follow a post task finishing.
    getProgressDialog();
    if (adapter != null) {
      if (event != null && event.feeds != null) {
        // Feeds from other circles are ignored here.
        if (postParam != null && event.feeds.circle_id == postParam.circleId) {
          dataChanged = true;
          Feeds feeds = event.feeds;
          int pos = adapter.upsertFeeds(feeds);
          if (adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
          }
          // A negative position from upsertFeeds skips scrolling.
          if (pos >= 0) {
            // Converts the adapter position to a list row: position 0 becomes row 3 once the cover
            // header is added.
            listView.setSelection(pos + headerCount);
          }
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(NamedTimeEvent namedTimeEvent) {
    if (adapter != null && namedTimeEvent != null) {
      // Only removals for this circle apply; the event's name and time select the feed to drop.
      if (postParam != null && postParam.circleId == namedTimeEvent.id) {
        dataChanged = true;
        adapter.removeFeedsByTid(namedTimeEvent.name, namedTimeEvent.time);
        // The empty header comes back when the last feed is removed.
        if (adapter.getCount() == 0) {
          emptyView.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(CommentEvent event) {
    if (adapter != null) {
      // Comments are handed to the adapter without a circle check.
      adapter.addComment(event.comment);
    }
  }

  /** The keeper saved this circle's description or logo: the cover is drawn again from the server. */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(CircleModifiedEvent event) {
    if (postParam != null && postParam.circleId == event.circleId) {
      loadCircleInfo();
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
    // Loading waits until onPostCreate, after onCreate has built the list, the headers and the
    // loading holder.
    loadFirstPage();
    loadCircleInfo();
  }

  /**
   * Shows or hides the post-progress banner using the number of tasks in CircleApi.getFeedsTasks
   * that are not yet finished; for example, three tasks with one finished shows a count of 2.
   */
  private void getProgressDialog() {
    int feedsTaskCount = 0;
    // status 5 marks a finished post task
    for (Feeds item : CircleApi.getFeedsTasks()) {
      if (item.taskStatus != 5) {
        feedsTaskCount++;
      }
    }
    if (feedsTaskCount == 0) {
      progressView.setVisibility(View.GONE);
    } else {
      progressView.setVisibility(View.VISIBLE);
      progressView.setText(getString(R.string.post_feeds_progress, feedsTaskCount));
    }
  }

  /**
   * Wraps the cover in a FrameLayout with AbsListView.LayoutParams, because rows inside a list
   * need list layout params; its arrow opens the circle ranking.
   */
  private void addCoverHeader() {
    FrameLayout coverHeader = new FrameLayout(this);
    coverHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));
    coverView = getLayoutInflater().inflate(R.layout.item_attention_feeds_cover, null);
    coverView.findViewById(R.id.layout_arrow).setOnClickListener(this);
    coverHeader.addView(coverView);
    listView.addHeaderView(coverHeader);
    headerCount = 3;
  }

  /**
   * Builds the empty-state header with custom text and padding; its photo-time row is hidden, so
   * that row's click listener does nothing while it stays gone.
   */
  private void addEmptyHeader() {
    FrameLayout emptyHeader = new FrameLayout(this);
    emptyHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));
    emptyView = getLayoutInflater().inflate(R.layout.item_feeds_empty, null);
    emptyView.findViewById(R.id.photo_time_container).setOnClickListener(this);
    ((TextView) emptyView.findViewById(R.id.feeds_text_content)).setText(R.string.circle_feeds_item_empty);
    LinearLayout linearLayout = (LinearLayout) emptyView.findViewById(R.id.layout_empty);
    int padding = getResources().getDimensionPixelSize(R.dimen.space_15_0);
    linearLayout.setPadding(padding, padding, 0, 0);
    emptyView.findViewById(R.id.photo_time_container).setVisibility(View.GONE);
    emptyHeader.addView(emptyView);
    listView.addHeaderView(emptyHeader);
  }

  /**
   * Stores circleInfo for onClick's logo case and fills in the cover; nothing happens if the cover
   * was never inflated.
   */
  private void bindCircleInfo(CircleInfo circleInfo) {
    if (coverView != null) {
      this.circleInfo = circleInfo;
      // The server name replaces the title only when it is non-empty and differs from the default
      // label.
      if (!TextUtils.isEmpty(circleInfo.circle_name)
          && !"关注的圈".equals(circleInfo.circle_name)) {
        postParam.name = circleInfo.circle_name;
        if (titleView != null) {
          titleView.setText(postParam.name);
        }
      }
      ImageView logoView = (ImageView) coverView.findViewById(R.id.user_logo);
      ImageLoader.getInstance().displayImage(circleInfo.circle_photo, logoView,
          ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
      TextView memberTextView = (TextView) coverView.findViewById(R.id.member_num);
      memberTextView.setText(String.format("%d个成员", circleInfo.members_count));
      // Only the circle's keeper edits it, opens its family list and invites to it from the cover.
      if (AccountManager.getUserInfo2().attentionType.get((int) postParam.circleId) == 2) {
        logoView.setOnClickListener(this);
        memberTextView.setOnClickListener(this);
        coverView.findViewById(R.id.layout_container).setOnClickListener(this);
      }
      TextView topicTextView = (TextView) coverView.findViewById(R.id.tv_topics_num);
      // A zero or negative count leaves the view's layout text unchanged.
      if (circleInfo.day_topics_count > 0) {
        topicTextView.setText(String.format("%d", circleInfo.day_topics_count));
      }
      LinkedList<MineCircle> list = circleInfo.ext_attented_members;
      if (list != null && list.size() != 0) {
        LinearLayout avatarContainer = (LinearLayout) coverView
            .findViewById(R.id.layout_container);
        // Clears old avatars so that rebinding after a refresh or a circle edit does not add
        // duplicates.
        avatarContainer.removeAllViews();
        // Caps the avatars at both maxAvatars and the list size: 9 allowed with 4 members shows 4.
        for (int i = 0; i < maxAvatars && i < list.size(); i++) {
          View memberView = inflater.inflate(R.layout.item_circle_image_view, null);
          ImageView memberLogo = (ImageView) memberView.findViewById(R.id.member_logo);
          ImageLoader.getInstance().displayImage(list.get(i).getCircleMember().avatar, memberLogo,
              ImageLoaderManager.DEFAULT_DISPLAYER);
          avatarContainer.addView(memberView);
        }
      }
    }
  }

  private void loadCircleInfo() {
    CircleApi.getCircleInfo(postParam.circleId, new ResponseCallback() {
      @Override
      public void onResponse(Object responseData, ApiError error) {
        handleCircleInfo((CircleInfo) responseData, error);
      }

      public void handleCircleInfo(CircleInfo circleInfo, ApiError error) {
        // The result is dropped on an error or empty data, leaving the cover as it was.
        if (error == null && circleInfo != null && coverView != null) {
          bindCircleInfo(circleInfo);
        }
      }
    });
  }

  private void loadFirstPage() {
    // The loading holder takes state code 4 before the request, then 3 on success, 2 on an error,
    // and 1 when there is neither an error nor data.
    loadingHolder.showView(4);
    ReqFeedsList req = new ReqFeedsList();
    req.circle_id = postParam.circleId;
    // The request type is 0 for the first load, 1 for a pull-down refresh and 2 for the next page.
    req.type = 0;
    req.circle_type = postParam.circleType;
    // Both date bounds are set to the start of tomorrow in seconds, so the query covers everything
    // up to now.
    long dateline = getTomorrowTimestamp();
    req.graphtime = 0;
    req.dateline = dateline;
    req.dbdateline = dateline;
    CircleApi.getFeedsList(req, new ResponseCallback() {
      @Override
      public void onResponse(Object responseData, ApiError error) {
        handleFeeds((RspFeedsList) responseData, error);
      }

      public void handleFeeds(RspFeedsList feedaList, ApiError error) {
        if (error == null && feedaList != null) {
          showFeeds(feedaList);
          loadingHolder.showView(3);
        } else if (error != null) {
          loadingHolder.showView(2);
        } else {
          loadingHolder.showView(1);
        }
      }
    });
  }

  private void refreshFeeds() {
    // Pull-down also redraws the cover so the member and topic counts stay current.
    loadCircleInfo();

    ReqFeedsList req = new ReqFeedsList();
    req.circle_id = postParam.circleId;
    req.circle_type = postParam.circleType;
    req.type = 1;
    long dateline = getTomorrowTimestamp();
    req.graphtime = 0;
    req.dateline = dateline;
    req.dbdateline = dateline;
    CircleApi.getFeedsList(req, new ResponseCallback() {
      @Override
      public void onResponse(Object responseData, ApiError error) {
        handleFeeds((RspFeedsList) responseData, error);
      }

      public void handleFeeds(RspFeedsList feedsList, ApiError error) {
        // Ends the pull animation a second later whatever the outcome, and restores BOTH mode.
        refreshList.postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshList.onRefreshComplete();
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
          }
        }, 1000);
        // On failure the current rows stay in place.
        if (error == null && feedsList != null) {
          showFeeds(feedsList);
        }
      }
    });
  }

  private void loadNextPage() {
    // With totalCount 45, pageIndex 2 asks for page 3 because 40 < 45; at pageIndex 3, 60 ≥ 45, so
    // the no-data toast shows instead.
    if (totalCount > 0 && pageIndex * PAGE_SIZE < totalCount) {
      ReqFeedsList req = new ReqFeedsList();
      req.circle_id = postParam.circleId;
      req.circle_type = postParam.circleType;

      req.query_pager = String.valueOf(pageIndex + 1);
      req.type = 2;
      req.graphtime = 0;
      // Paging is anchored on the newest and oldest modify times the adapter already holds.
      req.dateline = adapter.latestModifyTime;
      req.dbdateline = adapter.oldestModifyTime;
      CircleApi.getFeedsList(req, new ResponseCallback() {
        @Override
        public void onResponse(Object responseData, ApiError error) {
          handleFeeds((RspFeedsList) responseData, error);
        }

        public void handleFeeds(RspFeedsList feedsList, ApiError error) {
          refreshList.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshList.onRefreshComplete();
            }
          }, 1000);
          if (error == null && feedsList != null && feedsList.list != null) {
            // pageIndex advances only when a page actually arrives, so a failed pull can be
            // retried for the same page.
            pageIndex++;
            adapter.addFeedsPage(feedsList);
          }
        }
      });
    } else {
      // The refresh is still completed here so the pull indicator does not stay on screen.
      showShortToast(getString(R.string.toast_text_no_data));
      refreshList.postDelayed(new Runnable() {
        @Override
        public void run() {
          refreshList.onRefreshComplete();
        }
      }, 1000);
    }
  }

  private void showFeeds(RspFeedsList feedaList) {
    // A full load resets paging to page 1 and takes the total from the response before replacing
    // the rows.
    pageIndex = 1;
    totalCount = feedaList.count;
    adapter.replaceFeeds(feedaList);
    if (adapter.getCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  protected int getTitleRes() {
    return R.string.circle_title_mine_baby;
  }

  @Override
  protected int getMenuRes() {
    return R.menu.menu_feeds_post;
  }

  @Override
  protected void onToolbarMenuItem(MenuItem item) {
    // The post-type dialog opens only when LoginGuard.requireLogin returns false.
    if (!LoginGuard.requireLogin(1, this)) {
      UIHelper.showDialog(this, PostTypeDialog.newInstance(postParam),
          "PostTypeDialog");
    }
  }

  @Override
  public void finish() {
    // The event is posted before super.finish, and only when a feed event for this circle changed
    // the list.
    if (dataChanged) {
      EventBus.getDefault().post(new BooleanEvent(dataChanged));
    }
    super.finish();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_arrow:
        CircleRankActivity.start(this, postParam.circleId);
        break;
      case R.id.user_logo:
        // This listener is set only in bindCircleInfo, after circleInfo has been assigned, so its
        // description and photo are available.
        ModifyCircleActivity.start(this, postParam.circleId, circleInfo.description, circleInfo.circle_photo);
        break;
      case R.id.member_num:
        // The family screen gets the circle id together with the account's baobaouid.
        FamilyActivity.start(this, postParam.circleId, AccountManager.getUserInfo2().getBaobaodata().baobaouid);
        break;
      case R.id.layout_container:
        InviteAttentionActivity.startForCircle(this, postParam.circleId);
        break;
      // LoadingViewHolder was given this activity as its click listener, so its retry buttons
      // reload the first page here.
      case R.id.empty_action:
      case R.id.btn_reload:
        loadFirstPage();
        break;
    }
  }

  /**
   * Formatting and then parsing with the default date format drops the time of day, giving local
   * midnight, and one day is then added; at 15:30 this returns the next midnight in seconds. If
   * parsing fails, the current time is kept, so the result is exactly one day from now.
   */
  private long getTomorrowTimestamp() {
    DateFormat dateFormat = DateFormat.getDateInstance();
    Date now = new Date(System.currentTimeMillis());
    try {
      now = dateFormat.parse(dateFormat.format(now));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(now);
    calendar.add(Calendar.DAY_OF_MONTH, 1);
    long timestamp = calendar.getTimeInMillis() / 1000;
    return timestamp;
  }
}
