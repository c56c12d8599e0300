/*
 * An Android screen for composing or editing a circle post made of text, optional title, images or
 * one video, a photo date and a public flag. onCreate reads the PostToParam extra and either loads
 * an existing feed for editing (tid above zero) or builds the media grid and immediately opens the
 * media picker. Picked, previewed or deleted media flow through MediaAdapter, and every change
 * re-runs hasUnsavedContent, which also refreshes the date label. The toolbar action validates the
 * input, may show a mobile-data warning, then publish builds a Feeds object, hands it to
 * CircleApi.postFeed and closes the screen. Keyboard and emoji panel visibility is driven by size
 * changes reported by the ResizeRelativeLayout, with UI swaps posted to a main-thread handler.
 */
package com.fentelin.qxkj.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.network.TaskManager;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.base.util.SystemUtil;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.base.widget.ResizeRelativeLayout;
import com.fentelin.qxkj.base.widget.TimePopupWindow;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.feed.image.AllPicBrowserActivity;
import com.fentelin.qxkj.ui.feed.video.AllVideoBrowserActivity;
import com.fentelin.qxkj.ui.school.PlayerActivity;
import com.fentelin.qxkj.ui.user.SettingActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * 说说编辑界面
 */
public class FeedsPostActivity extends BaseCompatActivity
        implements
            View.OnClickListener,
            AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
            ResizeRelativeLayout.OnResizeRelativeListener, FeedsEmojiFragment.OnReplyListener {

    public static final String EXTRA_POST_TO = "key_post_to";
    public static final String EXTRA_SELECTED_PATH = "key_selected_path";
    public static final String EXTRA_EDIT_GUID="key_edit_guid";

    /**
     * A mediaType equal to this value limits the post to a single attachment and routes picking
     * and preview to the video screens.
     */
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MAX_MEDIA_COUNT = 9;

    /**
     * Result of the picker opened automatically on a new post; cancelling it closes the whole
     * editor in onActivityResult.
     */
    private static final int REQUEST_PICK_MEDIA = 1003;
    /**
     * Result of the picker opened from the add tile; cancelling it just returns to the editor.
     */
    private static final int REQUEST_ADD_MEDIA = 1004;
    /**
     * Result of the image browser opened in preview mode; its returned list replaces the grid
     * contents instead of being appended.
     */
    private static final int REQUEST_PREVIEW_MEDIA = 1005;

    //用于区分+-按钮
    private static int ADD_BUTTON_TAG = 1;

    /**
     * Upper bound on attachments, set to 1 for video and MAX_MEDIA_COUNT otherwise by initMedia or
     * the edit loader; MediaAdapter.getCount reads it to decide whether the add tile appears.
     */
    private int maxMediaCount = MAX_MEDIA_COUNT;
    /**
     * Feed fetched when editing; null on a new post, and reset to null before each load so only
     * the first successful response fills the form.
     */
    private Feeds editingFeed;
    private PostToParam postToParam;

    private LoadingViewHolder loadingHolder;
    private LinearLayout postLayout;
    private EditText titleEdit;
    private EmojiconEditText contentEdit;

    private MediaAdapter mediaAdapter;
    private GridView mediaGrid;

    /**
     * Created lazily on the first tap of the date row and reused afterwards, so its listeners are
     * attached only once.
     */
    private TimePopupWindow timePicker = null;
    /**
     * True between showing the picker and its dismiss callback; back press and onDestroy check it
     * before dismissing.
     */
    private boolean timePickerShowing = false;

    private TextView whenText;
    private TextView postToText;

    /**
     * Both dialogs are built on first use and kept; confirmDialog is shared by the
     * leave-without-saving and delete-media prompts, which differ only in message and positive
     * listener.
     */
    private CommonAlertDialog wifiWarnDialog, confirmDialog;
    /**
     * Positive action of the leave prompt: closes the dialog and hides the keyboard before
     * finishing, so the soft keyboard does not stay up over the previous screen.
     */
    private View.OnClickListener cancelPostListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            hideKeyboard(contentEdit);
            finish();
        }
    };

    /**
     * Toggled by the check image and sent as sendtopublic, 1 when true and 0 when false.
     */
    private boolean isPublic = false;
    private ImageView checkImage;
    /**
     * Side length in pixels of every grid tile, computed in initMediaGrid before the adapter is
     * created so getView can size tiles from it.
     */
    private int mediaItemSize;
    /**
     * Display height stored so OnResizeRelative can ignore resize events that reach or leave the
     * full screen height.
     */
    private int screenHeight;
    /**
     * Index chosen by a delete icon tap or a long press; the shared confirm dialog reads it when
     * the user agrees, so only one pending deletion exists at a time.
     */
    private int pendingDeleteIndex = 0;

    /**
     * Positive action of the delete prompt; removeMedia checks the index range itself, so an index
     * left stale by another change does nothing.
     */
    private View.OnClickListener deleteMediaListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (confirmDialog != null) {
                if (mediaAdapter != null) {
                    mediaAdapter.removeMedia(pendingDeleteIndex);
                }
                confirmDialog.dismiss();
            }
        }
    };

    //是否 launch 新的activity（选择媒体，预览媒体，或者播放）
    private boolean launchingExternal = false;
    /**
     * Whether the picker or preview should deliver full-size images; sent to the image browser and
     * replaced by the value it returns.
     */
    private boolean useOriginalImage = false;

    /**
     * Entry point for callers; the PostToParam must be present, since onCreate finishes at once
     * when the extra is missing.
     */
    public static void launch(Context context, PostToParam postToParam) {
        Intent intent = new Intent(context, FeedsPostActivity.class);
        intent.putExtra(EXTRA_POST_TO, postToParam);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_post);

        Intent intent = getIntent();
        if (intent != null) {
            // PostToParam is read as a Parcelable, so this screen works on its own copy of the
            // caller's object.
            postToParam = intent.getParcelableExtra(EXTRA_POST_TO);
        }

        // Every later step reads postToParam, so without it there is nothing to show and the
        // screen closes before building views.
        if (postToParam == null) {
            finish();
            return;
        }

        initViews();

        if (!TextUtils.isEmpty(postToParam.name) && titleView != null) {
            titleView.setText(postToParam.name);
        }

        // circleType 0 shows the photo date row and hides the title and target row; any other type
        // shows the title and hides the date row and view_holder.
        if (postToParam.circleType == 0) {
            titleEdit.setVisibility(View.GONE);
            findViewById(R.id.post_to_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.post_when_container).setVisibility(View.GONE);
            findViewById(R.id.view_holder).setVisibility(View.GONE);
        }
        // When the user's attentionType entry for this circle id equals 99, the target selection
        // row is hidden as well.
        if (AccountManager.getUserInfo2().attentionType.get((int) postToParam.circleId) == 99)
            findViewById(R.id.post_to_container).setVisibility(View.GONE);
        // A positive tid means an existing feed is being edited: the form is filled from the
        // server and the target row stays hidden; otherwise the grid is built at once and the
        // picker may open.
        if (postToParam.tid > 0) {
            View loadingView = findViewById(R.id.loading_container);
            loadingHolder = new LoadingViewHolder(postLayout, loadingView, this, this);
            loadEditingFeed();
            findViewById(R.id.post_to_container).setVisibility(View.GONE);
        } else {
            initMedia(savedInstanceState);
        }
    }

    /**
     * Shows the loading state, fetches the feed by tid and guid, then on success fills title,
     * content, media and date; the grid itself is created only here in the edit path, so
     * mediaAdapter stays null until the response arrives.
     */
    private void loadEditingFeed() {
        editingFeed = null;
        loadingHolder.showView(4);
        CircleApi.getFeedsDetail(postToParam.tid, postToParam.guid, new ResponseCallback() {
            @Override
            public void onResponse(Object o, ApiError error) {
                onFeedsLoaded((Feeds) o, error);
            }

            public void onFeedsLoaded(Feeds feeds, ApiError error) {
                if (error != null) {
                    // Menu item 0 is the publish action; it stays disabled after a failed load so
                    // a post cannot be sent without the original feed.
                    toolbar.getMenu().getItem(0).setEnabled(false);
                    loadingHolder.showView(2);
                } else {
                    loadingHolder.showView(3);
                    toolbar.getMenu().getItem(0).setEnabled(true);
                    // The editingFeed null check makes a second delivered response a no-op, so
                    // user edits made after the first fill are not overwritten.
                    if (feeds != null && editingFeed == null) {
                        editingFeed = feeds;
                        initMediaGrid();
                        // postToParam is refreshed from the loaded feed before maxMediaCount is
                        // chosen, so the media type used for the limit is the feed's own.
                        postToParam.setPostToParam(editingFeed);
                        if (postToParam.mediaType == FeedsPostActivity.MEDIA_TYPE_VIDEO) {
                            maxMediaCount = 1;
                        } else {
                            maxMediaCount = MAX_MEDIA_COUNT;
                        }

                        // A null or empty title becomes an empty string, so the EditText never
                        // receives null.
                        String title = TextUtils.isEmpty(editingFeed.title) ? "" : editingFeed.title;
                        titleEdit.setText(title);
                        contentEdit.setText(editingFeed.content);

                        mediaAdapter.setMedia(editingFeed.attachinfo);
                        // Keeping the feed's graphtime makes resolveGraphTime return it directly
                        // instead of deriving a date from the attachments.
                        graphTime = editingFeed.graphtime;
                        // Date label source: circleType 0 shows graphTime, any other type shows
                        // the feed's dateline; both are treated as seconds by parseTimeToYMD.
                        long time = postToParam.circleType == 0 ? graphTime : feeds.dateline;
                        whenText.setText(DateUtil.parseTimeToYMD(time));
                    }
                }
            }
        });
    }

    /*----------------------------	PRIVATE	--------------------------*/
    private boolean keyboardVisible;
    private Fragment emojiFragment;
    private Fragment pendingFragment;
    private TextView bottomEmojiButton;
    private TextView keyboardButton;
    private View emojiPanel;
    private View emojiContainer;
    private ResizeRelativeLayout inputContainer;
    private TextView postTypeEmojiButton;
    private View postTypeBar;

    /**
     * Binds views and listeners only; the media grid is set up separately because the edit path
     * must wait for the server response first.
     */
    private void initViews() {
        emojiFragment = getSupportFragmentManager().findFragmentById(R.id.emojicons);

        contentEdit = (EmojiconEditText) findViewById(R.id.editEmojicon);
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //keep the parent from intercepting touches while editing
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking with ACTION_MASK strips the pointer index bits, so an ACTION_UP is
                // matched whatever pointer index it carries.
                switch (event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the EditText still handle the event itself for cursor
                // placement and scrolling.
                return false;
            }
        });
        inputContainer= (ResizeRelativeLayout) findViewById(R.id.input_container);
        inputContainer.setOnResizeRelativeListener(this);
        // Lower bound applied to the emoji panel height when it opens without a measured keyboard
        // height.
        minEmojiPanelHeight=getResources().getDimensionPixelSize(R.dimen.height_250);

        emojiContainer=findViewById(R.id.emoji_container);
        emojiPanel=findViewById(R.id.chat_emoji_panel);
        emojiPanel.setOnClickListener(this);

        whenText = (TextView) findViewById(R.id.post_when);
        // Until a date is picked or loaded, the label shows today's date from the current time in
        // seconds.
        whenText.setText(DateUtil.parseTimeToYMD(System.currentTimeMillis() / 1000));
        postToText = (TextView) findViewById(R.id.post_to);

        findViewById(R.id.post_when_container).setOnClickListener(this);

        View post_type_bottom=findViewById(R.id.post_type_bottom);
        bottomEmojiButton= (TextView) post_type_bottom.findViewById(R.id.ib_emoji);
        // Both emoji buttons share the id ib_emoji; the tag tells them apart in onClick, 0 for the
        // bottom bar button and 1 for the one in postTypeBar.
        bottomEmojiButton.setTag(0);
        bottomEmojiButton.setOnClickListener(this);
        keyboardButton= (TextView) post_type_bottom.findViewById(R.id.ib_keyboard);
        keyboardButton.setOnClickListener(this);

        postTypeBar=findViewById(R.id.post_type);

        postTypeEmojiButton= (TextView) postTypeBar.findViewById(R.id.ib_emoji);
        postTypeEmojiButton.setTag(1);
        postTypeEmojiButton.setOnClickListener(this);
        // postTypeBar only offers the emoji button; switching back to the keyboard is done from
        // the bottom bar.
        postTypeBar.findViewById(R.id.ib_keyboard).setVisibility(View.GONE);

        postLayout = (LinearLayout) findViewById(R.id.layout_post);
        titleEdit = (EditText) findViewById(R.id.et_title);
        checkImage = (ImageView) findViewById(R.id.iv_check);
        checkImage.setOnClickListener(this);

    }

    /**
     * Tile size is a third of the display width minus 80 dp: for a 1080 pixel wide screen at
     * density 3 that is (1080 - 240) / 3 = 280 pixels.
     */
    private void initMediaGrid() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mediaItemSize = (int) ((wm.getDefaultDisplay().getWidth() - metrics.density * 80) / 3);
        screenHeight=wm.getDefaultDisplay().getHeight();

        mediaGrid = (GridView) findViewById(R.id.image_selected);
        mediaGrid.setColumnWidth(mediaItemSize);
        // A new adapter starts with no media, so the grid shows only the add tile until media is
        // set or appended.
        mediaAdapter = new MediaAdapter(this);
        mediaGrid.setAdapter(mediaAdapter);

        mediaGrid.setOnItemClickListener(this);
        mediaGrid.setOnItemLongClickListener(this);
    }

    /**
     * Chooses the attachment limit, builds the grid, then either restores the list saved by
     * onSaveInstanceState or, on a fresh start, opens the picker unless mediaType is 4.
     */
    private void initMedia(Bundle savedInstanceState) {
        if (postToParam.mediaType == MEDIA_TYPE_VIDEO) {
            maxMediaCount = 1;
        } else {
            maxMediaCount = MAX_MEDIA_COUNT;
        }
        initMediaGrid();

        // On recreation the picker is not reopened, so the user does not get a second picker over
        // the restored selection.
        if (savedInstanceState != null) {
            ArrayList<MediaBean> paths = savedInstanceState.getParcelableArrayList(EXTRA_SELECTED_PATH);
            if (paths != null) {
                mediaAdapter.setMedia(paths);
            }
        } else if (postToParam.mediaType != 4) {
            pickMedia(REQUEST_PICK_MEDIA);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup before the activity window goes away and drops the reference so the
        // picker and its listeners are not kept.
        if (timePickerShowing && timePicker != null) {
            timePicker.dismiss();
        }
        timePicker = null;
    }

    @Override
    public void onBackPressed() {
        // Back closes overlays in order: first the date picker, then the emoji area (restoring
        // postTypeBar), and only then asks whether to leave.
        if (timePickerShowing && timePicker != null) {
            timePicker.dismiss();
        }else if(emojiContainer.getVisibility()==View.VISIBLE){
            emojiContainer.setVisibility(View.GONE);
            postTypeBar.setVisibility(View.VISIBLE);
        } else {
            // With nothing typed and no media the screen closes directly; otherwise the user must
            // confirm discarding the draft.
            if (!hasUnsavedContent()) {
                hideKeyboard(contentEdit);
                finish();
            } else {
                showConfirmDialog(R.string.alter_post_cancel, cancelPostListener);
            }
        }
    }

    /**
     * Images (mediaType 0 or 4) open the image browser at the tapped position with a copy of the
     * current list; the returned list replaces the grid in onActivityResult. Any other type plays
     * the tapped attachment.
     */
    private void previewMedia(int index) {
        if (postToParam == null) {
            return;
        }
        launchingExternal = true;
        if (postToParam.mediaType == 0
                || postToParam.mediaType == 4) {

            Intent intent = new Intent(this, AllPicBrowserActivity.class);
            intent.putExtra("com.fentelin.qxkj.ui.feed.image.from", 2);
            intent.putExtra("com.fentelin.qxkj.ui.feed.image.preview_pos", index);
            intent.putExtra("com.fentelin.qxkj.ui.feed.image_original", useOriginalImage);
            ArrayList<MediaBean> arrayList = new ArrayList<MediaBean>();
            arrayList.addAll(mediaAdapter.getMedia());

            intent.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, arrayList);
            startActivityForResult(intent, REQUEST_PREVIEW_MEDIA);

        } else {
            // The player is started without expecting a result, so onActivityResult will not clear
            // the flag; it is cleared here to keep grid taps working afterwards.
            launchingExternal = false;
            PlayerActivity.start(this, mediaAdapter.getMediaAt(index).getVideoUrl());
        }
    }

    /**
     * Opens the picker for the number of slots left; request decides what cancellation does in
     * onActivityResult.
     */
    private void pickMedia(int request) {
        if (postToParam == null) {
            return;
        }
        int totalCount = maxMediaCount;
        // While slots are left, getCount includes the add tile, so subtracting one gives the media
        // count: with a limit of 9 and 3 items, getCount is 4, selectCount 3 and maxCount 6.
        int selectCount = mediaAdapter.getCount() - 1;//最后一张是添加+的
        int maxCount = totalCount - selectCount;
        if (maxCount <= 0) {
            Toast.makeText(this, getResources().getString(R.string.image_beyong_limit, maxMediaCount), Toast.LENGTH_SHORT).show();
            return;
        }

        launchingExternal = true;
        if (postToParam.mediaType == 0 || postToParam.mediaType == 4) {
            Intent intent = new Intent(this, AllPicBrowserActivity.class);
            intent.putExtra("com.fentelin.qxkj.ui.feed.image.from", 0);
            intent.putExtra("com.fentelin.qxkj.ui.feed.image.max", maxCount);
            intent.putExtra("com.fentelin.qxkj.ui.feed.image_original", useOriginalImage);
            startActivityForResult(intent, request);
        } else if (postToParam.mediaType == MEDIA_TYPE_VIDEO) {
            Intent intent = new Intent(this, AllVideoBrowserActivity.class);
            startActivityForResult(intent, request);
        } else {
            // No picker exists for other media types, so the flag is cleared to keep the grid
            // clickable.
            launchingExternal = false;
        }
    }

    @Override
    protected void onNavigationBack() {
        if (!hasUnsavedContent()) {
            hideKeyboard(contentEdit);
            finish();
        } else {
            showConfirmDialog(R.string.alter_post_cancel, cancelPostListener);
        }
    }

    /**
     * Despite the query-like use, this also rewrites the date label for circleType 0 from
     * resolveGraphTime, so the label follows media changes until a date is picked; the result is
     * true when the trimmed text is non-empty or any media is attached.
     */
    private boolean hasUnsavedContent() {
        if (postToParam != null && postToParam.circleType == 0) {
            whenText.setText(DateUtil.parseTimeToYMD(resolveGraphTime()));
        }
        return !TextUtils.isEmpty(contentEdit.getText().toString().trim())
                || (mediaAdapter != null && !mediaAdapter.isEmpty());

    }

    /*------------------------InnerClass----------------------------*/

    private class MediaAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<MediaBean> mediaList;
        private Context context;

        public MediaAdapter(Context context) {

            mediaList = new ArrayList<MediaBean>();
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Shows one extra cell for the add tile while below maxMediaCount: with a limit of 9,
            // 3 items give 4 cells and 9 items give 9 cells with no add tile.
            int count = mediaList.size();
            if (count >= maxMediaCount) {
                return count;
            } else {
                return count + 1;
            }
        }

        /**
         * Adds the picked items after the existing ones; a null list only refreshes the grid.
         */
        public void appendMedia(ArrayList<MediaBean> medias) {
            if (medias != null) {
                mediaList.addAll(medias);
            }
            this.notifyDataSetChanged();
            hasUnsavedContent();
        }

        /**
         * Replaces the whole list; addAll copies the elements, so later changes to the passed list
         * do not reach the adapter. For example [a, b, null, c] leaves [a, b].
         */
        public void setMedia(ArrayList<MediaBean> medias) {
            mediaList.clear();
            if (medias != null) {
                // Entries up to the first null, as the feed cards show them.
                int end = medias.indexOf(null);
                mediaList.addAll(end < 0 ? medias : medias.subList(0, end));
            }
            this.notifyDataSetChanged();
            hasUnsavedContent();
        }

        /**
         * Returns the live list, not a copy; publish and onSaveInstanceState pass this same object
         * on.
         */
        public ArrayList<MediaBean> getMedia() {
            return mediaList;
        }

        @Override
        public boolean isEmpty() {
            return mediaList == null || mediaList.size() == 0;
        }

        public void removeMedia(int index) {
            if (index >= 0 && index < mediaList.size()) {
                mediaList.remove(index);
                this.notifyDataSetChanged();
                hasUnsavedContent();
            }
        }

        /**
         * Out-of-range positions, including the add tile's position, return null.
         */
        public MediaBean getMediaAt(int index) {
            if (index >= 0 && index < mediaList.size()) {
                return mediaList.get(index);
            }
            return null;
        }

        @Override
        public Object getItem(int arg0) {
            return getMediaAt(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * 根据position上相应的media判断是否显示封面和播放图标
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Media tiles are inflated layouts and the add tile is a bare ImageView, so a recycled
            // view of the wrong kind for this position is dropped and a new one is built.
            if (convertView != null) {
                int currentTag = (Integer) convertView.getTag();
                if ((position < mediaList.size() && currentTag == ADD_BUTTON_TAG)
                        || (position == mediaList.size() && currentTag != ADD_BUTTON_TAG)) {
                    convertView = null; //替换成正确的View
                }
            }

            View contentView = convertView;

            //根据position需求不同的View
            if (contentView == null) {
                if (position < mediaList.size()) {
                    contentView = inflater.inflate(R.layout.item_feeds_edit_media, parent, false);
                    ImageView mediaImage = (ImageView) contentView.findViewById(R.id.item_media);
                    ViewGroup.LayoutParams lp = mediaImage.getLayoutParams();
                    lp.width = mediaItemSize; //设置图片大小
                    lp.height = mediaItemSize;
                    mediaImage.setLayoutParams(lp);
                    mediaImage.setMaxWidth(mediaItemSize);
                    mediaImage.setMaxHeight(mediaItemSize);
                } else {
                    // The add tile is built in code with AbsListView params because it is the cell
                    // root itself and has no inflated layout.
                    contentView = new ImageView(context);
                    contentView.setLayoutParams(new AbsListView.LayoutParams(mediaItemSize, mediaItemSize));
                }
            }

            //为View赋值
            if (position == mediaList.size()) {

                ImageView addButton = (ImageView) contentView;
                addButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addButton.setImageResource(R.drawable.post_addpic);
                // Tag ADD_BUTTON_TAG (1) marks the add tile and 0 marks media tiles; onItemClick,
                // onItemLongClick and view recycling all rely on this tag.
                contentView.setTag(ADD_BUTTON_TAG);

            } else {

                contentView.setTag(0);
                ImageView mediaImage = (ImageView) contentView.findViewById(R.id.item_media);
                View deleteImage = contentView.findViewById(R.id.delete_media);
                View playIcon = contentView.findViewById(R.id.play_media);

                mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                MediaBean media = mediaList.get(position);
                deleteImage.setVisibility(View.VISIBLE);
                // The position stored on the delete icon is read back in onClick to know which
                // item to remove.
                deleteImage.setTag(position);
                deleteImage.setOnClickListener(FeedsPostActivity.this);

                // Media type 1 shows the video cover with a play icon; any other type loads the
                // image itself.
                if (media.getMediaType() == 1) {
                    playIcon.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(media.genVideoCover(), mediaImage, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
                } else {
                    playIcon.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(media.genUrl(), mediaImage, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
                }

            }
            return contentView;
        }
    }

    /**
     * Photo date in seconds; 0 means none chosen or loaded, so resolveGraphTime derives one from
     * the media or the clock.
     */
    private long graphTime = 0;

    /**
     * Returns, in seconds, the picked or loaded date if set, otherwise the newest attachment
     * modification time, falling back to now.
     */
    private long resolveGraphTime() {

        if (graphTime > 0) {
            return graphTime;
        }

        long time = 0;
        // The loop runs only when there is media, and it takes the newest
        // modification time among the media.
        if (mediaAdapter != null && !mediaAdapter.isEmpty()) {
            for (MediaBean media : mediaAdapter.getMedia()) {
                time = Math.max(time, media.getModified());
            }
        }

        long currentTime = System.currentTimeMillis() / 1000;

        //如果没有时间假定是选择当前选择时间为图片时间
        if (time <= 0) {
            time = currentTime;
        } else if (time >= 1000000000000l) {//后台取的是UXTime 秒为单位
            time = time / 1000;
        } else if (time >= 2051197261l) {  //用户可能修改了文件的时间 超过当前时间(2035年) 则使用当前时间
            time = currentTime;
        }

        return time;
    }

    /**
     * A new post builds a fresh Feeds; an edit updates the loaded editingFeed in place and keeps
     * its other fields. The screen closes right after handing the feed to CircleApi.postFeed
     * without waiting for any result.
     */
    private void publish(ArrayList<MediaBean> media) {
        Feeds feeds;

        // isUseOriginal and circle_name are set only for new posts.
        if (postToParam.tid <= 0) {
            feeds = new Feeds();
            feeds.ispl = 0;
            feeds.circle_type = postToParam.circleType;
            feeds.graphtime = resolveGraphTime();
            feeds.content = contentEdit.getText().toString();
            feeds.attachinfo = media;
            feeds.isUseOriginal = useOriginalImage;
            feeds.circle_name = postToParam.name;
        } else {
            feeds = editingFeed;
            feeds.circle_type = postToParam.circleType;
            feeds.graphtime = resolveGraphTime();
            feeds.content = contentEdit.getText().toString();
            feeds.attachinfo = media;
        }
        feeds.title = titleEdit.getText().toString();
        feeds.circle_id = postToParam.circleId;
        feeds.sendtopublic = isPublic ? 1 : 0;
        // All timestamps sent are in seconds.
        feeds.modify_time = System.currentTimeMillis() / 1000;
        CircleApi.postFeed(feeds);
        hideKeyboard(contentEdit);
        finish();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Cleared first so the grid accepts taps again whichever way the launched screen ended.
        launchingExternal = false;
        if (result != Activity.RESULT_OK || data == null) {
            // Cancelling the picker that opened automatically on a new post means no media was
            // chosen, so the editor closes; other cancellations just return.
            if (request == REQUEST_PICK_MEDIA) {
                finish();
            }
            return;
        }
        switch (request) {
            case REQUEST_PREVIEW_MEDIA: {
                useOriginalImage = data.getBooleanExtra("com.fentelin.qxkj.ui.feed.image_original", false);
                ArrayList<MediaBean> paths = data.getParcelableArrayListExtra(EXTRA_SELECTED_PATH);
                // A new adapter is attached so the grid rebuilds from scratch with the list
                // returned by the preview.
                mediaAdapter = new MediaAdapter(this);
                mediaAdapter.setMedia(paths);
                mediaGrid.setAdapter(mediaAdapter);
            }
            break;
            case REQUEST_PICK_MEDIA:
            case REQUEST_ADD_MEDIA: {
                useOriginalImage = data.getBooleanExtra("com.fentelin.qxkj.ui.feed.image_original", false);
                ArrayList<MediaBean> paths = data.getParcelableArrayListExtra(EXTRA_SELECTED_PATH);
                mediaAdapter.appendMedia(paths);
            }
            break;
        }
    }

    /**
     * Saves the live media list so initMedia can restore it after recreation instead of reopening
     * the picker.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaAdapter != null && mediaAdapter.getMedia() != null) {
            outState.putParcelableArrayList(EXTRA_SELECTED_PATH, mediaAdapter.getMedia());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_when_container:
                // The selected date is capped at the current time, and because graphTime is then
                // positive, resolveGraphTime returns it as is.
                if (timePicker == null) {
                    timePicker = new TimePopupWindow(this);
                    timePicker.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date time) {
                            graphTime = time.getTime() / 1000;
                            long current = System.currentTimeMillis() / 1000;
                            if (graphTime > current) {
                                graphTime = current;
                            }
                            whenText.setText(DateUtil.parseTimeToYMD(resolveGraphTime()));
                        }
                    });
                    timePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            timePickerShowing = false;
                        }
                    });
                }
                // The picker opens on the current effective date, converted from seconds to the
                // milliseconds Date expects.
                timePicker.setDate(new Date(resolveGraphTime() * 1000));

                timePickerShowing = true;
                timePicker.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_check:
                isPublic = !isPublic;
                int imageId = isPublic ? R.mipmap.select : R.mipmap.select_gray;
                checkImage.setImageResource(imageId);
                break;
            case R.id.delete_media:
                // Reads the position stored by getView; the delete is only carried out after the
                // user confirms in the dialog.
                int pos = (Integer) v.getTag();
                if (pos >= 0) {
                    pendingDeleteIndex = pos;
                    showConfirmDialog(postToParam.mediaType == MEDIA_TYPE_VIDEO
                                    ? R.string.alter_cancel_video
                                    : R.string.alter_cancel_pic, deleteMediaListener
                    );
                }
                break;
            case R.id.ib_emoji:
                // With the keyboard up on the content field, the emoji fragment is shown and the
                // keyboard hidden; the resulting resize event sees emojiPanelRequested and opens
                // the panel in OnResizeRelative.
                if (keyboardVisible && contentEdit.hasFocus()) {
                    getSupportFragmentManager().beginTransaction().show(emojiFragment).commitAllowingStateLoss();
                    emojiPanelRequested=true;
                    hideKeyboard(contentEdit);
                }else {
                    int tag= (int) v.getTag();
                    // Without the keyboard only the postTypeBar button (tag 1) opens the panel,
                    // posting the swap so it runs after this click returns.
                    if(tag==1) {
                        getSupportFragmentManager().beginTransaction().show(emojiFragment).commitAllowingStateLoss();
                        emojiPanelRequested=true;
                        postTypeBar.setVisibility(View.INVISIBLE);
                        mainHandler.post(showKeyboardButtonTask);
                    }
                }
                break;
            case R.id.ib_keyboard:
                // Only opens the keyboard when it is closed and the content field has focus.
                if(!keyboardVisible&&contentEdit.hasFocus()){
                    showKeyboard(contentEdit);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_feeds_post_text;
    }

    /**
     * Checks run in order: title required when shown, some content or media, then a valid target;
     * the first failure shows a toast and stops.
     */
    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        if (toolbar == null || toolbar.getMenu() == null) {
            return;
        }

        if (titleEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            XLTToast.makeText(this, R.string.alter_post_title_nothing).show();
            return;
        }

        if (!hasUnsavedContent()) {
            XLTToast.makeText(this, R.string.alter_post_nothing).show();
            return;
        }

        if (postToParam == null || !postToParam.isValid()) {
            XLTToast.makeText(this, R.string.post_to_select).show();
            return;
        }

        // The publish item is disabled at once so repeated taps cannot send the post twice; it is
        // enabled again only if the mobile-data warning interrupts.
        toolbar.getMenu().getItem(0).setEnabled(false);
        ArrayList<MediaBean> media = mediaAdapter.getMedia();
        // The current network state is written into TaskManager's static fields before deciding on
        // the warning.
        TaskManager.wifiConnected = SystemUtil.isWifiConnected();
        TaskManager.networkConnected = SystemUtil.isNetworkConnected();

        // The warning appears only with media attached, the preference asking for it, no Wi-Fi and
        // some other network; otherwise the post goes out directly.
        if (media != null && media.size() > 0 && Preference.getInstance().needWarnNoWifi()
            && !TaskManager.wifiConnected
                && TaskManager.networkConnected)
            {
            showWifiWarning();
            toolbar.getMenu().getItem(0).setEnabled(true);
        } else {
            publish(media);
        }
    }

    /**
     * The negative button is wired once on creation; message and positive listener are set on
     * every call so one dialog serves each prompt.
     */
    private void showConfirmDialog(int msgRes, View.OnClickListener listener) {
        if (confirmDialog == null) {
            confirmDialog = new CommonAlertDialog(this);
            confirmDialog.setTitle(R.string.main_prompt);
            confirmDialog.setCancelable(true);
            confirmDialog.setNegativeButton(getString(android.R.string.no), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.setMessage(msgRes);
        confirmDialog.setPositiveButton(getString(android.R.string.yes), listener);
        confirmDialog.show();
    }

    /**
     * Built once; the continue button publishes the current media anyway and the other button
     * opens settings. Each display increments the warning counter in Preference.
     */
    private void showWifiWarning() {
        if (wifiWarnDialog == null) {
            wifiWarnDialog = new CommonAlertDialog(this);
            wifiWarnDialog.setTitle(R.string.main_prompt);
            wifiWarnDialog.setCancelable(true);
            wifiWarnDialog.setNegativeButton(getString(R.string.post_nofiwi_continue), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    wifiWarnDialog.dismiss();
                    publish(mediaAdapter.getMedia());
                }
            });
            wifiWarnDialog.setMessage(R.string.post_nofiwi_hint);
            wifiWarnDialog.setPositiveButton(getString(R.string.post_nofiwi_break), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    wifiWarnDialog.dismiss();
                    SettingActivity.start(FeedsPostActivity.this);
                }
            });
        }
        wifiWarnDialog.show();
        Preference.getInstance().incWarnNoWifi();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks edit contentEdit through FeedsEmojiFragment's helpers.
        FeedsEmojiFragment.backspace(contentEdit);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(contentEdit, emojicon);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (launchingExternal) {
            return;
        }
        int tag = (Integer) view.getTag();
        if (tag == ADD_BUTTON_TAG) {
            pickMedia(REQUEST_ADD_MEDIA);
        } else {
            previewMedia(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        int tag = (Integer) view.getTag();
        if (tag != ADD_BUTTON_TAG) {
            pendingDeleteIndex = position;
            showConfirmDialog(postToParam.mediaType == MEDIA_TYPE_VIDEO
                            ? R.string.alter_cancel_video
                            : R.string.alter_cancel_pic,
                            deleteMediaListener);
            return true;
        }
        return false;
    }

    /**
     * minEmojiPanelHeight is set in initViews; keyboardHeight stores the layout height first
     * measured with the keyboard open, 0 until then.
     */
    private int minEmojiPanelHeight;
    private int keyboardHeight=0;
    /**
     * Set when the user asks for the emoji panel, so the next non-keyboard resize opens the panel
     * instead of hiding the emoji area; cleared by showKeyboardButtonTask.
     */
    private boolean emojiPanelRequested=false;
    protected Handler mainHandler=new Handler(Looper.getMainLooper());

    /**
     * Infers keyboard state from height changes: a shrink, or a height no larger than the stored
     * keyboard height, counts as keyboard open.
     */
    @Override
    public void OnResizeRelative(int w, int h, int oldw, int oldh) {
        if(h==screenHeight||oldh==screenHeight){
            return;//忽略全屏高度
        }
        keyboardVisible=false;
        // Only the first shrink is stored: from 1800 to 1000 pixels, keyboardHeight becomes 1000
        // and the panel is sized 1800 - 1000 = 800 pixels, the space the keyboard took.
        if(h<oldh&&oldh>0&&keyboardHeight==0){
            keyboardHeight=h;
        }
        if (h < oldh) {//键盘出现了
            keyboardVisible=true;
        }else if(h<=keyboardHeight&&keyboardHeight!=0){
            keyboardVisible=true;
        }

        if(keyboardVisible){
            postTypeBar.setVisibility(View.INVISIBLE);
            emojiPanel.getLayoutParams().height = oldh-keyboardHeight;
            mainHandler.post(showEmojiButtonTask);
        }else if(emojiPanelRequested==false){
            emojiContainer.setVisibility(View.INVISIBLE);
            postTypeBar.setVisibility(View.VISIBLE);
        } else {
            postTypeBar.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams lp = emojiPanel.getLayoutParams();
            // When no keyboard size has been measured the panel can be too small, so it is raised
            // to minEmojiPanelHeight.
            if (lp.height < minEmojiPanelHeight) {
                lp.height = minEmojiPanelHeight;
                emojiPanel.setLayoutParams(lp);
            }
            mainHandler.post(showKeyboardButtonTask);
        }

    }

    /**
     * Keyboard open state: emoji area shown with only the emoji button, panel hidden; posted
     * through mainHandler so it runs after the current resize callback.
     */
    private Runnable showEmojiButtonTask = new Runnable() {
        @Override
        public void run() {
            emojiPanel.setVisibility(View.GONE);
            emojiContainer.setVisibility(View.VISIBLE);
            bottomEmojiButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);
        }
    };

    /**
     * Emoji panel state: panel shown with the keyboard button; clearing the request flag here
     * makes the next plain resize act as a normal keyboard change.
     */
    private Runnable showKeyboardButtonTask = new Runnable() {
        @Override
        public void run() {
            emojiPanelRequested=false;
            emojiPanel.setVisibility(View.VISIBLE);
            emojiContainer.setVisibility(View.VISIBLE);
            bottomEmojiButton.setVisibility(View.GONE);
            keyboardButton.setVisibility(View.VISIBLE);
            emojiContainer.requestLayout();
        }
    };

}
