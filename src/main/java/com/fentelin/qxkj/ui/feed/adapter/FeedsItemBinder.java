/*
 * Binds one feed post onto an already inflated row view and routes taps from that row. The
 * constructor finds every child view into a FeedsItemHolder and attaches one shared click
 * listener. setFeeds then fills the row in a fixed order: header, texts, media grid, action bar,
 * comments. The media grid's tag holds either a list of image URLs or a single video MediaBean,
 * and the two static grid listeners read that tag to open the image viewer or the player. A
 * static, lazily computed cell size is shared by every binder and by the nested grid adapter.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.OptimizeGridView;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.ui.ImageDetailViewerActivity;
import com.fentelin.qxkj.ui.feed.FeedsActionHandler;
import com.fentelin.qxkj.ui.school.PlayerActivity;

import java.util.ArrayList;

/**
 * Keeps the holder for one row view, so an instance can be reused by calling setFeeds again with a
 * different feed.
 */
public class FeedsItemBinder {

    /**
     * Side length in pixels of a square grid cell. It is shared across all instances and computed
     * once, on the first feed that has media; 0 means not yet computed.
     */
    private static int gridImageSize = 0;

    public Context context;

    /**
     * The feed last passed to setFeeds; every bind step reads it, so it must be set before refresh
     * runs.
     */
    public Feeds feeds;

    private LayoutInflater inflater;

    private FeedsActionHandler feedsEventListener;

    private View.OnClickListener clickListener;

    public FeedsItemHolder holder;

    /**
     * The root must already be inflated from a layout with the ids used in initViews, since the
     * views are looked up immediately.
     */
    public FeedsItemBinder(Context context, View root, FeedsActionHandler feedsEventListener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.feedsEventListener = feedsEventListener;
        initViews(root);
    }

    public FeedsItemHolder getHolder() {
        return this.holder;
    }

    /**
     * One listener instance serves every action view, so the handler has to tell taps apart by the
     * view it receives together with this binder. A null handler turns every tap into a no-op.
     */
    private void setClickListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedsEventListener != null)
                    feedsEventListener.handleFeedListClick(FeedsItemBinder.this, view);
            }
        };
        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(clickListener);
        }
        if (holder.editButton != null) {
            holder.editButton.setOnClickListener(clickListener);
        }
        if (holder.likeButton != null) {
            holder.likeButton.setOnClickListener(clickListener);
        }
        if (holder.shareButton != null) {
            holder.shareButton.setOnClickListener(clickListener);
        }
        if (holder.collectButton != null) {
            holder.collectButton.setOnClickListener(clickListener);
        }
        // contentGrid and userLogo are used without null checks, so every row layout must contain
        // both.
        bindGridView(holder.contentGrid);
        holder.userLogo.setOnClickListener(clickListener);
        if (holder.sendFailedView != null) {
            holder.sendFailedView.setOnClickListener(clickListener);
        }
    }

    /**
     * Opens the media behind the tapped cell by reading the grid's tag, which bindImages sets: a
     * MediaBean starts the player with its video URL, and a URL list opens the viewer at the
     * tapped index. A null tag does nothing.
     */
    private static AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
            Object tag = adapter.getTag();
            if (tag instanceof MediaBean) {
                MediaBean bean = (MediaBean) tag;
                if (bean != null)
                    PlayerActivity.start(adapter.getContext(), bean.getVideoUrl());
            } else if (tag instanceof ArrayList<?>) {
                // The instanceof check cannot see the element type; bindImages only ever stores an
                // ArrayList<String> here.
                ArrayList<String> images = (ArrayList<String>) tag;
                if (images != null && images.size() > 0) {
                    ImageDetailViewerActivity.start(adapter.getContext(), images, index);
                }
            }
        }
    };

    /**
     * Does the same dispatch from raw touches, but only on ACTION_UP, and bounds-checks the index
     * against the URL list before opening the viewer.
     */
    private static OptimizeGridView.OnTouchItemListener gridTouchListener = new OptimizeGridView.OnTouchItemListener() {
        @Override
        public boolean onTouchItem(View view, int index, int action) {
            if (action == MotionEvent.ACTION_UP) {
                Object tag = view.getTag();
                if (tag instanceof MediaBean) {
                    MediaBean bean = (MediaBean) tag;
                    if (bean != null)
                        PlayerActivity.start(view.getContext(), bean.getVideoUrl());
                } else if (tag instanceof ArrayList<?>) {
                    ArrayList<String> images = (ArrayList<String>) tag;
                    if (images != null && index < images.size()) {
                        ImageDetailViewerActivity.start(view.getContext(), images, index);
                    }
                }
                // ACTION_UP returns false after dispatching; every other action returns true.
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * The listeners are static and keep no per-row state, so every grid shares the same three
     * instances.
     */
    private void bindGridView(OptimizeGridView grid) {
        grid.setOnItemClickListener(gridItemClickListener);
        grid.setOnTouchInvalidPositionListener(OptimizeGridView.defaultOnTouchInvalidPositionListener);
        grid.setOnTouchItemListener(gridTouchListener);
    }

    /**
     * Builds a new holder each time it is called, then wires the listeners. The lookups must come
     * first because setClickListeners reads the holder's fields.
     */
    public void initViews(View root) {
        holder = new FeedsItemHolder();
        holder.root = root;
        holder.userLogo = (ImageView) root.findViewById(R.id.user_logo);
        holder.userName = (TextView) root.findViewById(R.id.user_name);
        holder.nickName = (TextView) root.findViewById(R.id.nick_name); // 职位
        holder.publishTime = (TextView) root.findViewById(R.id.publish_time);
        holder.contentText = (TextView) root.findViewById(R.id.feeds_text_content); // 文本内容
        holder.imagesTime = (TextView) root.findViewById(R.id.images_time); // 图片/视频
                                                                            // 的时间
        holder.contentGrid = (OptimizeGridView) root.findViewById(R.id.feeds_content_gridview); // 图片/视频列表
        holder.sendFailedView = (TextView) root.findViewById(R.id.feeds_send_failed_view); // 发布失败
        holder.sendProgress = root.findViewById(R.id.feeds_send_progressbar); // 发布进度条

        // Several of these views are null-checked in the binding code, so a layout without the
        // delete, edit, collect or failed-status view still binds.
        holder.deleteButton = root.findViewById(R.id.feeds_delete);
        holder.editButton = root.findViewById(R.id.feeds_edit);
        holder.operatorLayout = root.findViewById(R.id.feeds_operator);
        holder.likeButton = root.findViewById(R.id.feeds_like);
        holder.shareButton = root.findViewById(R.id.feeds_share);
        holder.collectButton = root.findViewById(R.id.feeds_collect);
        holder.giftButton = root.findViewById(R.id.feeds_gift);

        holder.deleteDivider = root.findViewById(R.id.view_div_delete);
        holder.editDivider = root.findViewById(R.id.view_div_edit);
        holder.likeDivider = root.findViewById(R.id.view_div_like);
        holder.shareDivider = root.findViewById(R.id.view_div_share);
        holder.collectDivider = root.findViewById(R.id.view_div_collect);

        holder.likeIcon = root.findViewById(R.id.iv_like);
        holder.replyIcon = root.findViewById(R.id.iv_reply);
        holder.browserIcon = root.findViewById(R.id.iv_browser);
        
        holder.feedsLikeIcon = (ImageView) root.findViewById(R.id.iv_feeds_like);
        holder.feedsCollectIcon = (ImageView) root.findViewById(R.id.iv_feeds_collect);
         
        holder.commentList = (CommentContainerLayout) root.findViewById(R.id.item_comment_list);
        holder.feedsContainer = root.findViewById(R.id.feeds_container);

        holder.infoLayout = root.findViewById(R.id.layout_info);
        holder.title = (TextView) root.findViewById(R.id.tv_title);
        holder.replyNum = (TextView) root.findViewById(R.id.reply_num);
        holder.browserNum = (TextView) root.findViewById(R.id.browser_num);
        holder.likeNum = (TextView) root.findViewById(R.id.like_num);
        holder.circleName = (TextView) root.findViewById(R.id.circle_name);

        setClickListeners();
    }

    /**
     * Plain view cache for one row. The fields without a modifier can only be reached from this
     * package; feeds mirrors the binder's feed so the holder alone carries the data.
     */
    public static class FeedsItemHolder {
        public Feeds feeds;
        public View root;
        ImageView userLogo;
        TextView userName;
        TextView nickName;
        TextView publishTime;
        TextView contentText;
        TextView imagesTime;
        OptimizeGridView contentGrid;
        TextView sendFailedView;
        View sendProgress;

        View deleteButton; // 删除按钮
        View editButton; // 编辑按钮
        View operatorLayout;
        View likeButton;
        View shareButton;
        View collectButton;
        View giftButton;

        View deleteDivider;
        View editDivider;
        View likeDivider;
        View shareDivider;
        View collectDivider;
        
        View likeIcon;
        View replyIcon;
        View browserIcon;
        
        CommentContainerLayout commentList;
        public ImageView feedsLikeIcon;
        public ImageView feedsCollectIcon;
        View feedsContainer;
        
        public View infoLayout;
        TextView title;
        TextView replyNum;
        TextView browserNum;
        TextView likeNum;
        TextView circleName;
        
    }

    /**
     * The feed must be non-null and have a non-null circle member, because bindHeader dereferences
     * both without checks.
     */
    public void setFeeds(Feeds feed) {
        this.feeds = feed;
        holder.feeds = feed;

        refresh();
    }

    /**
     * The order matters. bindHeader sets the publish-time visibility while bindImages sets its
     * text, and bindActions runs after bindTexts so its extra rule hiding the edit button wins.
     */
    private void refresh() {

        bindHeader();
        bindTexts();
        bindImages(feeds, holder.contentGrid);
        bindActions();
        bindComments();
    }

    /**
     * Uses the screen width minus left and right padding. For example, a 1080 px wide screen and a
     * dimension resolving to 45 px give 1080 − 90 = 990 px. Because the result is cached
     * statically, the width seen by the first caller is kept for all rows.
     */
    private void computeImageSize() {
        if (gridImageSize <= 0) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.space_15_0);
            // 左padding,右padding
            padding = padding * 2;
            gridImageSize = context.getResources().getDisplayMetrics().widthPixels - padding;
        }
    }

    /**
     * A feed with no comments hides the list. Otherwise the list gets the feed and the shared
     * handler so its entries can report taps.
     */
    private void bindComments() {
        if (holder.commentList != null) {

            if (feeds.ext_topic_comments == null || feeds.ext_topic_comments.isEmpty()) {
                holder.commentList.setVisibility(View.GONE);
            } else {
                holder.commentList.setCommonInfo(feeds);

                if (holder.commentList != null) {
                    if (feeds.ext_topic_comments != null && !feeds.ext_topic_comments.isEmpty()) {
                        holder.commentList.setOnFeedsClickListener(feedsEventListener);
                    } else {
                        holder.commentList.setOnFeedsClickListener(null);
                    }
                }
            }
        }

    }

    /**
     * Delete follows permission 1 and edit follows permission 2 from CircleApi. Each divider is
     * toggled together with its button, so a layout that has the button must also have the
     * divider.
     */
    private void bindActions() {
        int actionVisibility = View.GONE;

        if (CircleApi.canOperateFeeds(feeds, 1)) {
            actionVisibility = View.VISIBLE;
        } else {
            actionVisibility = View.GONE;
        }
        if (holder.deleteButton != null) {
            holder.deleteButton.setVisibility(actionVisibility);
            holder.deleteDivider.setVisibility(actionVisibility);
        }
        if (CircleApi.canOperateFeeds(feeds, 2)) {
            actionVisibility = View.VISIBLE;
        } else {
            actionVisibility = View.GONE;
        }
        // from == 4 hides edit even when permission allows it, overriding what bindTexts set for
        // the same button.
        if (feeds.from == 4) { // 编辑按钮去掉
            actionVisibility = View.GONE;
        }
        if (holder.editButton != null) {
            holder.editButton.setVisibility(actionVisibility);
            holder.editDivider.setVisibility(actionVisibility);
        }

        // Only the value 1 counts as liked or collected; any other value shows the default icon.
        if (feeds.ext_is_like == 1) {
            holder.feedsLikeIcon.setImageResource(R.mipmap.feeds_like_ok);
        } else {
            holder.feedsLikeIcon.setImageResource(R.mipmap.feeds_like);
        }
        
        if (feeds.ext_is_collect == 1) {
            holder.feedsCollectIcon.setImageResource(R.mipmap.feeds_collect_ok);
        } else {
            holder.feedsCollectIcon.setImageResource(R.mipmap.feeds_collect);
        }
        
        // The same from == 4 rule hides like, share and collect together. These three are not
        // null-checked, so the layout must contain them.
        if (feeds.from == 4) {
            actionVisibility = View.GONE;
        } else {
            actionVisibility = View.VISIBLE;
        }

        holder.likeButton.setVisibility(actionVisibility);
        holder.likeDivider.setVisibility(actionVisibility);

        holder.shareButton.setVisibility(actionVisibility);
        holder.shareDivider.setVisibility(actionVisibility);

        holder.collectButton.setVisibility(actionVisibility);
        holder.collectDivider.setVisibility(actionVisibility);

    }

    /**
     * Empty or null text hides its view instead of leaving a blank gap.
     */
    private void bindTexts() {
        String content = feeds.content;

        if (TextUtils.isEmpty(content)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(content);
        }
        // This visibility for delete and edit is overwritten by bindActions, which runs later in
        // refresh.
        int delVisable = CircleApi.canOperateFeeds(feeds, 1) ? View.VISIBLE : View.GONE;
        if (holder.deleteButton != null) {
            holder.deleteButton.setVisibility(delVisable);
        }
        int editVisable = CircleApi.canOperateFeeds(feeds, 2) ? View.VISIBLE : View.GONE;
        if (holder.editButton != null) {
            holder.editButton.setVisibility(editVisable);
        }

        if (TextUtils.isEmpty(feeds.title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(feeds.title);
        }

        int visibility = View.GONE;
        
        // This text is replaced a few lines below by the bare number, so only the visibility
        // chosen here and the later digits remain.
        if (feeds.commentcount > 0) {
            holder.replyNum.setVisibility(View.VISIBLE);
            holder.replyNum.setText(String.format("%d回复", feeds.commentcount));
        }else{
            holder.replyNum.setVisibility(View.GONE);
        }
        
        // Each counter and its icon share one visibility, so a count of 0 hides both. For example,
        // likecount 3 shows "3" with the like icon.
        visibility = feeds.commentcount > 0 ? View.VISIBLE : View.GONE;
        holder.replyNum.setText(String.valueOf(feeds.commentcount));
        holder.replyNum.setVisibility(visibility);
        holder.replyIcon.setVisibility(visibility);
        
        visibility = feeds.likecount> 0 ? View.VISIBLE : View.GONE;
        holder.likeNum.setText(String.valueOf(feeds.likecount));
        holder.likeNum.setVisibility(visibility);
        holder.likeIcon.setVisibility(visibility);
        
        
        visibility = feeds.browsecount > 0 ? View.VISIBLE : View.GONE;
        holder.browserNum.setText(String.valueOf(feeds.browsecount));
        holder.browserNum.setVisibility(visibility);
        holder.browserIcon.setVisibility(visibility);
        
        holder.circleName.setText(feeds.circle_name);

    }

    /**
     * Scans the attachments in order and stops at the first null or at the first video. Images
     * seen before that stop are collected as URLs into the tag list. A video replaces the tag with
     * its bean and switches to the video cell layout. For example, [image, image, video] yields a
     * tag holding the video bean and the video layout, while the adapter still receives all three
     * beans.
     */
    private void bindImages(Feeds feeds, OptimizeGridView gridView) {
        ArrayList<MediaBean> beans = feeds.attachinfo;
        boolean show = false;
        int layoutId = R.layout.item_feeds_photo_gridview;

        // The publish time is set here rather than in bindHeader; bindHeader only controls its
        // visibility.
        holder.publishTime.setText(DateUtil.parseTime(context, feeds.modify_time));

        ArrayList<String> images = new ArrayList<String>();
        if (beans != null) {
            // The URL list is stored as the tag before it is filled, so later additions are seen
            // through the same reference.
            gridView.setTag(images);
            for (MediaBean bean : beans) {
                if (bean == null) {
                    break;
                } else if (bean.itype == 1) {
                    gridView.setTag(bean);
                    layoutId = R.layout.item_feeds_video_gridview;
                    show = true;
                    break;
                } else {
                    images.add(bean.genUrl());
                    show = true;
                }
            }
        }
        // A null attachment list, an empty one, or one starting with null leaves show false and
        // hides the grid.
        if (show) {
            // The cell size must be known before the adapter builds any cell, since getView reads
            // it.
            computeImageSize();
            PhotoGridAdapter adapter = new PhotoGridAdapter(null, layoutId);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            gridView.setNumColumns(1);
            // The adapter gets the attachinfo list up to its first null entry, not the filtered
            // URLs, and renders one square cell per bean in a single column.
            int end = beans.indexOf(null);
            adapter.setImages(end < 0 ? beans : new ArrayList<MediaBean>(beans.subList(0, end)));
            adapter.notifyDataSetChanged();
        } else {
            // The tag is cleared so the static listeners do nothing for a recycled row that now
            // has no media.
            gridView.setTag(null);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Avatar and name come from the feed's circle member and creator fields. A member whose
     * groupid is 22 shows the fixed label next to the name.
     */
    private void bindHeader() {
        ImageLoader.getInstance().displayImage(this.feeds.getCircleMember().avatar, holder.userLogo,
                ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        holder.userName.setText(this.feeds.crerealname);
        if (this.feeds.getCircleMember().groupid == 22) {
            holder.nickName.setVisibility(View.VISIBLE);
            holder.nickName.setText("老师");
        } else {
            holder.nickName.setVisibility(View.GONE);
        }
        // For from == 4 the publish time is hidden and the status area shows either the failed
        // view or the progress bar. Task statuses other than 1 to 4 leave both as they were, which
        // may keep the state of a recycled row.
        if (this.feeds.from == 4) {
            holder.publishTime.setVisibility(View.GONE);
            if (feeds.taskStatus == 3
                    || feeds.taskStatus == 4) {
                holder.sendFailedView.setVisibility(View.VISIBLE);
                holder.sendProgress.setVisibility(View.GONE);
                holder.sendFailedView.setText(""); // 发布失败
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
     * Single-purpose grid adapter holding the attachment beans of one feed, one square cell per
     * bean, sized by the shared gridImageSize.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        private ArrayList<MediaBean> images;
        private int layoutId;
        /**
         * Both the constructor and setImages set this to 1, so getView always loads images through
         * the 500 displayer.
         */
        private int imageSizeLevel = 0; // 0 不加载,1:500,2:200

        public PhotoGridAdapter(ArrayList<MediaBean> imageUrls, int layoutId) {
            this.images = imageUrls;
            this.layoutId = layoutId;
            this.imageSizeLevel = 1;
        }

        public void setImages(ArrayList<MediaBean> images) {
            this.images = images;
            this.imageSizeLevel = 1;
        }

        @Override
        public int getCount() {
            return this.images == null ? 0 : this.images.size();
        }

        @Override
        public Object getItem(int index) {
            return (this.images == null || index < 0 || index >= this.images.size()) ? null
                    : this.images.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Reuses convertView when given, so every cell must be fully reset here. The cell layout
         * must contain item_gridview_image.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
            }

            // getCount returns 0 for a null list, so this is only reached with a non-null list and
            // a valid index.
            MediaBean bean = this.images.get(index);

            ImageView iv = (ImageView) convertView.findViewById(R.id.item_gridview_image);

            //reset layout params
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            // Forces a square cell and also caps the max size, so the bitmap cannot draw larger
            // than the cell.
            lp.width = gridImageSize;
            lp.height = lp.width;

            iv.setLayoutParams(lp);
            iv.setMaxWidth(lp.width);
            iv.setMaxHeight(lp.height);

            ImageViewAware ia = new ImageViewAware(iv, false);
            if (this.imageSizeLevel > 1) {
                // Requests a URL sized to the cell's pixel dimensions, so the downloaded image
                // matches the displayed size.
                ImageLoader.getInstance().displayImage(bean.genUrl(lp.width, lp.height), ia,
                        ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
            } else if (this.imageSizeLevel == 1) {
                ImageLoader.getInstance().displayImage(bean.genUrl(lp.width, lp.height), ia,
                        ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
            }

            return convertView;
        }

    }

}
