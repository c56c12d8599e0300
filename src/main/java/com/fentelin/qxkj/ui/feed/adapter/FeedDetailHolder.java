/*
 * Binds one Feeds record to a feed item layout. The constructor looks up the child views into a
 * FeedViews holder and attaches the click listeners once. Each bind stores the feed and the
 * previous item's photo time, then refreshes the author, text, media grid, browse count and
 * comments. Most clicks go to the FeedsActionHandler together with this holder, while grid taps go
 * to static listeners that read the media from tags which bindMedia writes on the grid. Cell
 * widths live in static fields shared by every instance, and detailMode must be set before bind
 * because it controls truncation, buttons, columns and sizes.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.CommentTextView;
import com.fentelin.qxkj.base.widget.OptimizeGridView;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.ui.ImageDetailViewerActivity;
import com.fentelin.qxkj.ui.feed.FeedsActionHandler;
import com.fentelin.qxkj.ui.school.PlayerActivity;

import java.util.ArrayList;

/**
 * 动态条目视图,有图片,视频,文字
 */
public class FeedDetailHolder {

  /** item间隔 */
  protected static int spacing = 0;
  /** 图片width */
  protected static int[] imageWidths = null;
  /**
   * Width the grid is pinned to when a list-mode feed has two or more media entries: three capped
   * cells plus two gaps, set in computeImageSizes.
   */
  private static int maxGridWidth = 0;

  // 详情模式：单个图片全部显示
  protected static int singleImageWidth = 0;

  /**
   * Current feed, replaced on each bind and null until the first one; the action handler receives
   * this holder and can read it from here.
   */
  public Feeds feeds;
  protected LayoutInflater inflater;
  public Context context;
  protected FeedsActionHandler feedsListener;
  public FeedViews holder;
  protected View.OnClickListener clickListener;
  /**
   * Only setDetailMode changes it, and only to true. It is read during refresh, so setting it
   * after a bind has no effect until the next bind.
   */
  public boolean detailMode = false;
  /**
   * Photo time of the preceding item, given by the caller. The date header appears only when this
   * feed's photo time differs from it, so consecutive items with the same time share one header.
   */
  private String lastPhotoTime;

  /**
   * The given view must already hold the feed layout, because views are looked up and listeners
   * attached here; feeds stays null until bind.
   */
  public FeedDetailHolder(Context context, View view, FeedsActionHandler feedsListener) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.feedsListener = feedsListener;
    initViews(view);
  }

  public FeedViews getViewHolder() {
    return this.holder;
  }

  public void setDetailMode() {
    this.detailMode = true;
  }

  /**
   * 绑定数据
   */
  public void bind(Feeds feeds, String lastPhotoTime) {
    // Both fields must be set before refresh, which reads them instead of parameters.
    this.feeds = feeds;
    this.lastPhotoTime = lastPhotoTime;
    refresh();
  }

  /** 注册点击事件 */
  private void setClickListeners() {
    // One listener serves all operator views; the handler tells them apart by the clicked view and
    // reaches the feed through this holder.
    clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (feedsListener != null) {
          feedsListener.handleFeedOperatorClick(FeedDetailHolder.this, v);
        }
      }
    };

    // 事件
    holder.feedsContainer.setOnClickListener(clickListener);
    if (holder.infoLayout != null) {
      holder.infoLayout.setOnClickListener(clickListener);
    }
    if (holder.operatorView != null) {
      holder.operatorView.setOnClickListener(clickListener);
    }
    if (holder.deleteButton != null) {
      holder.deleteButton.setOnClickListener(clickListener);
    }
    if (holder.editButton != null) {
      holder.editButton.setOnClickListener(clickListener);
    }
    if (holder.browserView != null) {
      holder.browserView.setOnClickListener(clickListener);
    }
    if (holder.sendFailedView != null) {
      holder.sendFailedView.setOnClickListener(clickListener);
    }
    // photoGrid, feedsContainer and userLogo are used without null checks, so the layout must
    // contain those ids or this throws NullPointerException.
    setupGrid(holder.photoGrid);
    if (holder.shareView != null) {
      holder.shareView.setOnClickListener(clickListener);
    }
    holder.userLogo.setOnClickListener(clickListener);
    if (holder.photoTimeContainer != null) {
      holder.photoTimeContainer.setOnClickListener(clickListener);
    }
  }

  /**
   * Both listeners are static and hold no reference to a holder, so they find the media only
   * through view tags.
   */
  private void setupGrid(OptimizeGridView gridView) {
    gridView.setOnItemClickListener(onItemClickListener);
    gridView.setOnTouchInvalidPositionListener(OptimizeGridView.defaultOnTouchInvalidPositionListener);
    gridView.setOnTouchItemListener(onTouchItemListener);
  }

  /**
   * The grid's plain tag is either a MediaBean, which opens the player with its video URL, or the
   * list of image URLs, which opens the image viewer at the tapped index.
   */
  protected static AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      Object object = parent.getTag();
      if (object instanceof MediaBean) {
        MediaBean video = (MediaBean) object;
        if (video != null) {
          PlayerActivity.start(parent.getContext(), video.getVideoUrl());
        }
      } else if (object instanceof ArrayList) {
        ArrayList<String> images = (ArrayList<String>) object;
        if (images != null && images.size() > 0) {
          ImageDetailViewerActivity.start(parent.getContext(), images, position);
        }
      }
    }
  };

  /**
   * On ACTION_UP it first reports a browse when tag_second holds a positive id and tag_first is
   * false, so list-mode taps are counted but detail-mode taps and feeds stored with id 0 are not.
   * It then opens the video or the images as the click listener does. It returns false after
   * ACTION_UP and true for every other event.
   */
  protected static OptimizeGridView.OnTouchItemListener onTouchItemListener = new OptimizeGridView.OnTouchItemListener() {

    @Override
    public boolean onTouchItem(View view, int position, int event) {
      boolean consumed = true;
      if (event == MotionEvent.ACTION_UP) {
        Object object = view.getTag(R.id.tag_second);
        if (object instanceof Long) {
          Long tid = (Long) object;
          object = view.getTag(R.id.tag_first);
          if (tid > 0 && object instanceof Boolean && !(Boolean) object) {
            CircleApi.reportFeedsBrowse(tid);
          }
        }
        object = view.getTag();
        if (object instanceof MediaBean) {
          MediaBean video = (MediaBean) object;
          if (video != null) {
            PlayerActivity.start(view.getContext(), video.getVideoUrl());
          }
        } else if (object instanceof ArrayList) {
          ArrayList<String> images = (ArrayList<String>) object;
          // Here the index is checked against the list size before opening the viewer.
          if (images != null && position < images.size()) {
            ImageDetailViewerActivity.start(view.getContext(), images, position);
          }
        }
        consumed = false;
      }
      return consumed;
    }
  };

  /**
   * Plain holder for the views found in initViews. A field stays null when the layout lacks its
   * id, which is why most uses are null-checked.
   */
  public static class FeedViews {

    public View itemView;
    ImageView userLogo;
    TextView userName;
    TextView titleView;
    TextView nickName;
    TextView publishTime;
    TextView contentText;
    TextView imagesTime;
    OptimizeGridView photoGrid;
    View infoLayout;
    TextView photoDay;
    TextView photoMonth;
    TextView sendFailedView;
    View sendProgress;
    View deleteButton;
    View editButton;
    TextView viewNum;
    View browserView, shareView;
    // 操作栏目
    public View operatorView;
    // 赠送礼物
    View giftView;
    CommentTextView commentText;
    CommentContainerLayout commentList;

    View feedsContainer;
    View photoTimeContainer;
  }

  /**
   * Each call builds a fresh FeedViews for the given view. setClickListeners runs last because it
   * reads the holder fields.
   */
  public void initViews(View v) {
    holder = new FeedViews();
    holder.itemView = v;
    holder.userLogo = (ImageView) v.findViewById(R.id.user_logo);
    holder.userName = (TextView) v.findViewById(R.id.user_name);
    holder.infoLayout = v.findViewById(R.id.layout_info);
    holder.nickName = (TextView) v.findViewById(R.id.nick_name);
    holder.publishTime = (TextView) v.findViewById(R.id.publish_time);
    holder.contentText = (TextView) v.findViewById(R.id.feeds_text_content);
    holder.imagesTime = (TextView) v.findViewById(R.id.images_time);
    holder.photoGrid = (OptimizeGridView) v.findViewById(R.id.feeds_content_gridview);
    holder.sendFailedView = (TextView) v.findViewById(R.id.feeds_send_failed_view);
    holder.sendProgress = v.findViewById(R.id.feeds_send_progressbar);
    holder.viewNum = (TextView) v.findViewById(R.id.feeds_view_num);
    holder.browserView = v.findViewById(R.id.feeds_browser);
    holder.shareView = v.findViewById(R.id.feeds_share);
    holder.deleteButton = v.findViewById(R.id.feeds_delete);
    holder.editButton = v.findViewById(R.id.feeds_edit);
    holder.operatorView = v.findViewById(R.id.feeds_operator);
    holder.giftView = v.findViewById(R.id.feeds_gift);
    holder.commentList = (CommentContainerLayout) v.findViewById(R.id.item_comment_list);
    holder.feedsContainer = v.findViewById(R.id.feeds_container);
    holder.photoTimeContainer = v.findViewById(R.id.photo_time_container);
    holder.photoDay = (TextView) v.findViewById(R.id.photo_day);
    holder.photoMonth = (TextView) v.findViewById(R.id.photo_month);
    // 事件注册
    setClickListeners();
  }

  /**
   * bindUser sets publishTime's visibility and bindMedia sets its text. Every step reads the feeds
   * field, so bind must run first.
   */
  private void refresh() {
    bindUser();
    bindContent();
    bindMedia(feeds, holder.photoGrid);
    hideGift();
    bindBrowseCount();
    bindComments();
  }

  // 根据屏幕宽度计算1、2、3列时的图片宽度
  private void computeImageSizes() {
    // Each branch fills its static value only while it is unset, so the first context's screen
    // width is used by all later instances.
    if (detailMode) {
      if (singleImageWidth <= 0) {
        // With a 1080px screen and space_15_0 at 45px, single images are 1080 - 90 = 990px wide.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.space_15_0) * 2;
        singleImageWidth = context.getResources().getDisplayMetrics().widthPixels - margin;
      }
    } else {
      if (imageWidths == null || imageWidths.length == 0) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // horizontal sums the left margin, both side margins and both side paddings. Cell width
        // for i+1 columns is (screen - horizontal - spacing*i)/(i+1). With a 1080px screen,
        // horizontal 300px and spacing 15px, the raw widths are 780, 382 and 250.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.space_47_5)
            + context.getResources().getDimensionPixelSize(R.dimen.space_15_0) * 2;
        int padding = context.getResources().getDimensionPixelSize(R.dimen.space_7_5) * 2;
        int horizontal = margin + padding;
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.space_5_0);
        int spacings;

        imageWidths = new int[3];
        for (int i = 0; i < imageWidths.length; i++) {
          spacings = spacing * i;
          imageWidths[i] = (dm.widthPixels - horizontal - spacings) / (i + 1);
        }
        // One-column cells are capped at 500px, so 780 becomes 500.
        imageWidths[0] = imageWidths[0] <= 500 ? imageWidths[0] : 500;
        imageWidths[1] = imageWidths[2] > 200 ? 200 : imageWidths[2];
        // Three-column cells are capped at 200px. In the example 250 becomes 200, giving
        // maxGridWidth = 3*200 + 2*15 = 630.
        imageWidths[2] = imageWidths[2] > 200 ? 200 : imageWidths[2];
        maxGridWidth = (imageWidths[2] * 3) + (spacing * 2);
      }
    }
  }

  /**
   * The comment list is hidden in detail mode or when the feed has no topic comments. Otherwise it
   * receives the feed and the handler for its clicks.
   */
  private void bindComments() {
    if (holder.commentList != null) {
      if (feeds.ext_topic_comments == null || feeds.ext_topic_comments.isEmpty()
          || detailMode) {
        holder.commentList.setVisibility(View.GONE);
      } else {
        holder.commentList.setCommonInfo(feeds);
        if (holder.commentList != null) {
          if (feeds.ext_topic_comments == null || feeds.ext_topic_comments.isEmpty()
              || detailMode) {
            holder.commentList.setOnFeedsClickListener(null);
          } else {
            holder.commentList.setOnFeedsClickListener(feedsListener);
          }
        }
      }
    }
  }

  private void bindBrowseCount() {
    if (holder.viewNum != null) {
      String viewNum = context.getResources().getString(R.string.circle_feeds_list_view_count,
          (feeds.browsecount > 0 ? feeds.browsecount : 0));
      holder.viewNum.setText(viewNum);
    }
  }

  private void hideGift() {
    if (holder.giftView != null) {
      holder.giftView.setVisibility(View.GONE);
    }
  }

  private void bindContent() {
    String content = feeds.content;
    if (TextUtils.isEmpty(content)) {
      holder.contentText.setVisibility(View.GONE);
    } else {
      // 缩略显示
      if (!detailMode && content.length() > 83) {
        // Only list mode shortens text, and only above 83 characters, cutting it to 80. A
        // 90-character post is cut, while one of exactly 83 characters is shown whole.
        content = CircleApi.truncateText(feeds.content, 80);
      }
      holder.contentText.setVisibility(View.VISIBLE);
      holder.contentText.setText(content);
    }
    if (detailMode) {
      /** 是否能开放编辑和删除 */
      boolean canDelete = CircleApi.canOperateFeeds(feeds, 1);
      if (holder.deleteButton != null) {
        holder.deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
      }
      // Edit permission asks canOperateFeeds with 2 (delete uses 1) and is always denied when
      // feeds.from is 4; that case hides share too.
      boolean canEdit = CircleApi.canOperateFeeds(feeds, 2);
      if (feeds.from == 4) {
        canEdit = false;
      }
      if (holder.editButton != null) {
        holder.editButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
      }
      // shareView is not null-checked, so detail layouts must contain it.
      holder.shareView.setVisibility(feeds.from == 4 ? View.GONE : View.VISIBLE);
    } else {
      // In list mode both buttons are hidden without null checks, so list layouts must contain
      // them.
      holder.deleteButton.setVisibility(View.GONE);
      holder.editButton.setVisibility(View.GONE);
    }

    if (holder.operatorView != null) {
      holder.operatorView.setVisibility(View.VISIBLE);
    }
  }

  private void bindMedia(Feeds feeds, final OptimizeGridView gridView) {
    ArrayList<MediaBean> media = feeds.attachinfo;
    holder.publishTime.setText(context.getString(R.string.circle_feeds_post_at, DateUtil.parseTime(context, feeds.dateline)));
    // 时间点
    if (holder.photoTimeContainer != null) {
      String photoTime = feeds.getPhotoTime();
      // The header needs a guid and a non-empty photo time that differs from the previous item's.
      // INVISIBLE instead of GONE keeps its space, so rows stay aligned.
      if (!TextUtils.isEmpty(feeds.guid) && !TextUtils.isEmpty(photoTime) && !photoTime.equals(lastPhotoTime)) {
        holder.photoTimeContainer.setVisibility(View.VISIBLE);
        // The day comes from index 8 onward and the month from the first seven characters, so a
        // photo time shorter than eight characters throws StringIndexOutOfBoundsException.
        holder.photoDay.setText(photoTime.substring(8));
        holder.photoMonth.setText(photoTime.substring(0, 7));
      } else {
        holder.photoTimeContainer.setVisibility(View.INVISIBLE);
      }
    }

    int layoutId = R.layout.item_feeds_photo_gridview;
    boolean single = false;
    ArrayList<String> gridImages = new ArrayList<String>();
    if (media != null) {
      // Tags are written before the loop so the touch listener can report browsing. The id is
      // stored as 0 when feeds.from is 4, which the listener then skips.
      gridView.setTag(R.id.tag_first, detailMode);
      gridView.setTag(R.id.tag_second, (feeds.from == 4 ? 0L : feeds.tid));
      // The plain tag starts as the image list filled below. It is replaced by the MediaBean if a
      // video entry is met.
      gridView.setTag(gridImages);
      // The loop stops at the first null entry or the first video. single becomes true as soon as
      // any non-null entry is seen, so a list that starts with null hides the grid.
      for (MediaBean mediaBean : media) {
        // 是否是视屏URL
        if (mediaBean == null) {
          break;
        } else if (mediaBean.itype == 1) {
          layoutId = R.layout.item_feeds_video_gridview;
          single = true;
          gridView.setTag(mediaBean);
          break;
        } else {
          gridImages.add(mediaBean.genUrl());
          single = true;
        }
      }
    }
    if (single) {
      computeImageSizes();
      // The adapter is created empty and gets the list through setMedia, which also sets its
      // column count. Sizes must be computed first because getView reads the static widths.
      PhotoGridAdapter adapter = new PhotoGridAdapter(null, layoutId);
      gridView.setAdapter(adapter);
      gridView.setVisibility(View.VISIBLE);
      if (detailMode) {
        gridView.setNumColumns(1);
      } else {
        if (media.size() > 1) {
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
          params.width = maxGridWidth;
          gridView.setLayoutParams(params);
        }
        // One entry gives one column; two or more give three inside the fixed maxGridWidth.
        // media.size() counts null entries too.
        gridView.setNumColumns(media.size() < 2 ? media.size() : 3);
      }
      adapter.setMedia(media);
      adapter.notifyDataSetChanged();
    } else {
      // Clearing the tag keeps a reused grid from opening media of an earlier feed.
      gridView.setTag(null);
      gridView.setVisibility(View.GONE);
    }
    if (detailMode) {
      // The images time is never shown. Detail mode keeps its space, list mode removes it.
      holder.imagesTime.setVisibility(View.INVISIBLE);
    } else {
      holder.imagesTime.setVisibility(View.GONE);
    }
  }

  private void bindUser() {
    // getCircleMember() must return a member, because its avatar is read without a check.
    ImageLoader.getInstance().displayImage(feeds.getCircleMember().avatar,
        holder.userLogo, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
    String gxName = TextUtils.isEmpty(feeds.gxname) ? "" : feeds.gxname;
    holder.nickName.setVisibility(View.VISIBLE);
    // With both gxname and baobaorealname, the name line joins them; with gxname alone it shows
    // gxname. In both cases the nickname line shows crerealname. Without gxname, crerealname moves
    // to the name line and the nickname line is hidden.
    if (!TextUtils.isEmpty(gxName) && !TextUtils.isEmpty(feeds.baobaorealname)) {
      holder.userName.setText(String.format("%s%s", feeds.baobaorealname, gxName));
      holder.nickName.setText(feeds.crerealname);
    } else if (!TextUtils.isEmpty(gxName)) {
      holder.userName.setText(gxName);
      holder.nickName.setText(feeds.crerealname);
    } else {
      holder.nickName.setVisibility(View.GONE);
      holder.userName.setText(feeds.crerealname);
    }
    // When feeds.from is 4, publish time is hidden, taskStatus 3 or 4 shows the failed view and 1
    // or 2 shows the progress. Any other status leaves both views as they were.
    if (feeds.from == 4) {
      holder.publishTime.setVisibility(View.GONE);
      if (feeds.taskStatus == 3
          || feeds.taskStatus == 4) {
        holder.sendFailedView.setVisibility(View.VISIBLE);
        holder.sendProgress.setVisibility(View.GONE);
      } else if (feeds.taskStatus == 2
          || feeds.taskStatus == 1) {
        holder.sendFailedView.setVisibility(View.GONE);
        holder.sendProgress.setVisibility(View.VISIBLE);
      }
    } else {
      holder.publishTime.setVisibility(View.VISIBLE);
      holder.sendFailedView.setVisibility(View.GONE);
      holder.sendProgress.setVisibility(View.GONE);
    }
  }

  /**
   * Inner class so it can read detailMode, inflater and the static widths. columns picks both the
   * cell width index and the image displayer.
   */
  private class PhotoGridAdapter extends BaseAdapter {
    private ArrayList<MediaBean> media;
    private int layoutId;
    private int columns = 0;

    public PhotoGridAdapter(ArrayList<MediaBean> media, int layoutId) {
      this.media = media;
      this.layoutId = layoutId;
      if (detailMode) {
        this.columns = 1;
      } else {
        if (media != null && media.size() > 0) {
          // Detail mode always uses 1 column. Otherwise the list size is capped at 3, and a null
          // or empty list keeps the previous value, which starts at 0.
          this.columns = media.size() < 3 ? media.size() : 3;
        }
      }
    }

    public void setMedia(ArrayList<MediaBean> media) {
      this.media = media;
      if (detailMode) {
        columns = 1;
      } else {
        if (media != null && media.size() > 0) {
          columns = media.size() < 3 ? media.size() : 3;
        }
      }
    }

    @Override
    public int getCount() {
      // In list mode at most 9 cells are shown. Detail mode shows every item before the first
      // null entry.
      if (media == null) {
        return 0;
      }
      // Counting stops at the first null entry, so [a, b, null, c] gives 2.
      int size = media.indexOf(null) < 0 ? media.size() : media.indexOf(null);
      return detailMode ? size : Math.min(9, size);
    }

    @Override
    public Object getItem(int position) {
      // Bounds are checked against the full list, not against getCount.
      return (media == null || position < 0 || position >= media.size()) ? null : media.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(layoutId, parent, false);
      }
      // position stays below getCount, which never passes the first null entry, so this entry is
      // non-null.
      MediaBean media = this.media.get(position);

      ImageView imageView = (ImageView) convertView.findViewById(R.id.item_gridview_image);
      ViewGroup.LayoutParams params = imageView.getLayoutParams();
      // Detail cells are squares of singleImageWidth. List cells are squares of
      // imageWidths[columns - 1], and with columns 0 the inflated size is kept.
      if (detailMode) {
        params.width = singleImageWidth;
        params.height = params.width;
      } else {
        if (columns > 0) {
          params.width = imageWidths[columns - 1];
          params.height = params.width;
        }
      }
      imageView.setLayoutParams(params);
      imageView.setMaxWidth(params.width);
      imageView.setMaxHeight(params.height);

      ImageViewAware aware = new ImageViewAware(imageView, false);
      // The URL requests the cell size. More than one column uses the 200 displayer, one column
      // uses the 500 displayer, and with columns 0 no image is loaded.
      if (columns > 1) {
        ImageLoader.getInstance().displayImage(media.genUrl(params.width, params.height),
            aware, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
      } else if (columns == 1) {
        ImageLoader.getInstance().displayImage(media.genUrl(params.width, params.height),
            aware, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
      }
      return convertView;
    }
  }

}
