/*
 * Shows one course's detail screen. It reads the course id and flags from the launching Intent,
 * fetches the detail through ClassService, and then fills four tab fragments, a fullscreen catalog
 * list and the two bottom action bars from the response. Catalog entries open by ctype: 1 shows
 * images, 2 plays video and 3 opens a PDF, whether the request comes from the list, the resume
 * banner or CatalogFragment callbacks. The flags joined and free decide hasAccess. classDetail
 * must be loaded before playback, sharing or joining, since those paths read it. The activity is
 * registered on EventBus from onCreate until onDestroy; it posts JoinClassEvent and OpenFileEvent
 * and listens for FlagReader.
 */
package com.fentelin.qxkj.ui.school;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseEmptyActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.base.widget.IndicationViewPager;
import com.fentelin.qxkj.event.FlagReader;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.CatalogData;
import com.fentelin.qxkj.server.bean.school.CatalogData.SourcePathData;
import com.fentelin.qxkj.server.bean.school.ClassBriefData;
import com.fentelin.qxkj.server.bean.school.ReqClassDetail;
import com.fentelin.qxkj.server.bean.school.ReqClassJoin;
import com.fentelin.qxkj.server.bean.school.ReqFavorite;
import com.fentelin.qxkj.server.bean.school.RspClassDetail;
import com.fentelin.qxkj.server.bean.school.RspClassJoin;
import com.fentelin.qxkj.server.bean.school.event.JoinClassEvent;
import com.fentelin.qxkj.server.bean.school.event.OpenFileEvent;
import com.fentelin.qxkj.server.bean.shop.ClassOrderInfo;
import com.fentelin.qxkj.ui.ImageDetailViewerActivity;
import com.fentelin.qxkj.ui.feed.SocialActivity;
import com.fentelin.qxkj.ui.school.adapter.FullscreenCatalogAdapter;
import com.fentelin.qxkj.ui.shop.ConfirmNoDetailOrderActivity;
import com.fentelin.qxkj.ui.user.LoginGuard;
import com.fentelin.qxkj.util.QiNiuUtil;
import com.xlt.library.b;
import com.xlt.library.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements OpenFileCallback so CatalogFragment can route file opening back into the same video,
 * PDF and image paths used by the fullscreen list.
 */
public class ClassDetailActivity extends BaseEmptyActivity implements View.OnClickListener, CatalogFragment.OpenFileCallback {
  /**
   * Only start() sets this extra. When it is absent the activity reads -1, and that value is
   * echoed back in JoinClassEvent.
   */
  public static final String EXTRA_LIST_CLICK_POSITION = "list_click_position";
  public static final String EXTRA_AID = "aid";
  /**
   * When true, the member bottom bar shows at once, and the server's isjoin value is ignored once
   * the detail arrives.
   */
  public static final String EXTRA_IS_MY_CLASS = "is_my_class";

  private IndicationViewPager viewPager;

  private ImageView classImage;

  private ImageView pdfImage; // pdf图片

  private ImageView imagesImage; // 图片文件浏览

  private RelativeLayout defaultImageLayout;

  private RelativeLayout videoBox; // 视频容器

  private RelativeLayout lastPlayPositionLayout; // 最后的播放位置

  private TextView lastPlayPositionText; // 最后的播放位置

  private TextView joinNumberText;
  /**
   * Falls back to 0 when the launching Intent has no aid extra.
   */
  private long classId;
  private ClassService requestManager; // 数据请求

  private FrameLayout playerContainer; // 播放器容器

  /**
   * Zero means the normal player height has not been captured yet. It is recorded on the first
   * expansion and restored when the player shrinks back.
   */
  private int playerHeight; // 播放器的高度

  private TextView selectedText; // 选集

  private ListView selectedListView;

  private FullscreenCatalogAdapter catalogAdapter;

  /**
   * The same list instance is handed to catalogAdapter; playLastCatalog searches it with indexOf
   * to find the position to broadcast.
   */
  private List<CatalogData> catalogList;

  /**
   * Kept so that tapping the image preview can reopen the viewer at the first image.
   */
  private ArrayList<String> imagePaths;

  /**
   * Remembered together with pdfName so that tapping the PDF preview reopens the same document.
   */
  private String pdfPath;

  private String pdfName;

  // bottom action bar
  private LinearLayout favoriteLayout; // 收藏

  private LinearLayout joinClassLayout; // 加入课程

  private LinearLayout shareLayout; // 分享

  private LinearLayout myFavoriteLayout;
  private LinearLayout myShareLayout;
  private LinearLayout createEvaluateLayout;

  /**
   * Becomes true from the Intent extra, from isjoin == 1, or after a successful join. Nothing
   * after the initial read sets it back to false.
   */
  private boolean joined;
  /**
   * True when the detail reports ispay == 0. For example, ispay 0 and not joined still gives
   * hasAccess() true.
   */
  private boolean free;

  /**
   * Set when a PDF or images open so onResume does not call player.c() on return from those
   * viewers; cleared again by playVideo.
   */
  private boolean playerPaused;

  private RspClassDetail classDetail;

  private b player;

  /**
   * Restored from saved JSON for this classId; when null, the resume banner stays hidden.
   */
  private CatalogData lastOpenCatalog;

  /**
   * Starts the screen and returns the Intent it used. The position is carried through so a later
   * join can report which list row it came from.
   */
  public static Intent start(Context context, long aid, int position) {
    Intent intent = new Intent(context, ClassDetailActivity.class);
    intent.putExtra(EXTRA_AID, aid);
    intent.putExtra(EXTRA_LIST_CLICK_POSITION, position);
    context.startActivity(intent);
    return intent;
  }

  /**
   * Carries no list position, so clickPosition reads -1 and any JoinClassEvent from this screen
   * has position -1.
   */
  public static void startMyClass(Context context, long aid, boolean isMyClass) {
    Intent intent = new Intent(context, ClassDetailActivity.class);
    intent.putExtra(EXTRA_AID, aid);
    intent.putExtra(EXTRA_IS_MY_CLASS, isMyClass);
    context.startActivity(intent);
  }

  private int clickPosition;

  private LinearLayout container; // 容器

  /**
   * Order matters here. initViews must assign container before addEmptyViewToContain uses it.
   * initPlayer and loadLastOpenCatalog must run before loadClassDetail, because the response
   * handler calls updateTitle on player and updateLastPlayView on lastOpenCatalog.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_school_class_detail);
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);

    initPlugin();
    readIntentExtras();

    initViews();
    addEmptyViewToContain(container);

    initPlayer();
    loadLastOpenCatalog();
    loadClassDetail();
  }

  private void readIntentExtras() {
    clickPosition = getIntent().getIntExtra(EXTRA_LIST_CLICK_POSITION, -1);
    classId = getIntent().getLongExtra(EXTRA_AID, 0);
    joined = getIntent().getBooleanExtra(EXTRA_IS_MY_CLASS, false);
  }

  private void loadLastOpenCatalog() {
    // The saved catalog is looked up per course id. A null or empty string leaves lastOpenCatalog
    // null.
    String catalogData = Preference.getInstance().getLastOpenCatalogData(classId);
    if (catalogData != null && !TextUtils.isEmpty(catalogData)) {
      lastOpenCatalog = GsonManager.getInstance().getGson().fromJson(catalogData, CatalogData.class);
    }
  }

  private void loadClassDetail() {
    // The service is created lazily, so a reload through onReload reuses the same instance.
    if (null == requestManager) {
      requestManager = new ClassService();
    }
    showViewState(4);
    requestManager.loadClassDetail(new ReqClassDetail(classId), new DataCallback() {
      @Override
      public void onResponse(Object data, ApiError error) {
        onClassDetail((RspClassDetail) data, error);
      }

      public void onClassDetail(RspClassDetail detail, ApiError error) {
        // The response is treated as valid only when there is no error and the body is non-null;
        // any other response skips every binding below.
        if (null == error && detail != null) {
          showNoData();
          // bindTabs reads the response directly. classDetail is assigned before updateTitle
          // because updateTitle and later handlers read the field, not the local value.
          bindTabs(detail);
          classDetail = detail;
          updateTitle();
          ImageLoaderManager.getInstance().displayImage(classDetail.getPic(), classImage, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500, null, null);
          updateLastPlayView();
          catalogAdapter.addAll(detail.getCataloglist());
          catalogAdapter.notifyDataSetChanged();
          joinNumberText.setText(String.format(getString(R.string.school_class_join_member), detail.getJoincount()));
          // A course opened as "my class" is already joined, so the server flag is applied only
          // when joined is still false.
          if (!joined) {
            setJoinState(detail.getIsjoin());
          }
          // A zero ispay marks the course as free; any other value marks it as paid, which makes
          // joinClass open the order screen.
          if (detail.getIspay() == 0) {
            free = true;
          } else {
            free = false;
          }
          setCollectionState(detail.getIscollection());
        } else {
          showLoading();
        }
      }
    });
  }

  /**
   * With at least one ad, the player gets a two-element array: the first ad's name, then the
   * course title. Otherwise it gets the title alone. classDetail and player must both be set.
   */
  private void updateTitle() {
    String adTitle = null;
    if (classDetail.getAdlist() != null && !classDetail.getAdlist().isEmpty()) {
      adTitle = classDetail.getAdlist().get(0).getAdname();
    }

    if (adTitle != null) {
      player.a(new String[] { adTitle, classDetail.getTitle() });
    } else {
      player.a((CharSequence) classDetail.getTitle());
    }
  }

  /**
   * Only a value of 1 counts as joined; any other value leaves joined unchanged but still redraws
   * the bottom bar.
   */
  private void setJoinState(int isJoin) {
    if (isJoin == 1) {
      joined = true;
    }
    updateBottomBar();
  }

  /**
   * 设置收藏控件状态
   */
  private void setCollectionState(int isCollection) {
    if (isCollection == 1) {
      myFavoriteLayout.getChildAt(0).setSelected(true);
      favoriteLayout.getChildAt(0).setSelected(true);
    } else {
      myFavoriteLayout.getChildAt(0).setSelected(false);
      favoriteLayout.getChildAt(0).setSelected(false);
    }
  }

  /**
   * Builds the player and registers a callback pair: a() hides the action bar and stretches
   * playerContainer to MATCH_PARENT, and b() shows the action bar and restores the remembered
   * height. Completion and error only show fixed toasts; the error's what and extra codes are
   * ignored.
   */
  private void initPlayer() {
    player = new b(this);
    player.a(new b.g() {
      @Override
      public void a() {
        if (actionBarView != null) {
          actionBarView.setVisibility(View.GONE);
        }
        player.c(true);
        // The height is captured only while it is still 0. A second a() call while the container
        // is already stretched would otherwise record the full-parent height, and b() would then
        // never shrink it back.
        if (playerHeight == 0) {
          playerHeight = playerContainer.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerContainer.setLayoutParams(layoutParams);
      }

      @Override
      public void b() {
        if (actionBarView != null) {
          actionBarView.setVisibility(View.VISIBLE);
        }
        player.c(false);
        ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
        layoutParams.height = playerHeight;
        playerContainer.setLayoutParams(layoutParams);
      }
    });
    player.b(false);
    player.b("fitParent");
    player.c(false);
    player.a(new Runnable() {
      @Override
      public void run() {
        showShortToast(getString(R.string.player_text_complete_tips));
      }
    }).a(new b.b_2() {
      @Override
      public void a(int what, int extra) {
        showShortToast(getString(R.string.player_text_error_tips));
      }
    });
  }

  /**
   * 更新最后播放位置
   */
  private void updateLastPlayView() {
    if (lastOpenCatalog != null) {
      lastPlayPositionLayout.setVisibility(View.VISIBLE);
      lastPlayPositionText.setText(lastOpenCatalog.getName());
    } else {
      lastPlayPositionLayout.setVisibility(View.GONE);
    }
    if (lastPlayPositionLayout.getVisibility() == View.VISIBLE) {
      AlphaAnimation animation = new AlphaAnimation(1.f, 0.8f);
      animation.setDuration(2000);
      animation.setInterpolator(new DecelerateInterpolator());
      animation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          lastPlayPositionLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      // setAnimation attaches the animation to the banner rather than starting it with
      // startAnimation.
      lastPlayPositionLayout.setAnimation(animation);
    }
  }

  /**
   * Only warns with a toast when the plugin is not initialized; loading continues regardless.
   */
  private void initPlugin() {
    boolean result = PluginManager.getInstance().isInitialized(this);
    if (!result) {
      showShortToast("未初始化插件");
    }
  }

  /**
   * The tab titles and fragments are paired by index: introduction, catalog, evaluation and
   * supporting aids. Reordering one array without the other mislabels the tabs.
   */
  private void bindTabs(RspClassDetail result) {
    String tabs[] = new String[] {getString(R.string.school_text_Introduction), getString(R.string.school_text_catalog), getString(R.string.school_text_evaluate), getString(R.string.school_text_supporting_aids)};
    Fragment[] fragments = new Fragment[] { BriefFragment.newInstance(new ClassBriefData(classId, result.getTitle(), result.getStarcount(), result.getIspay(), result.getPrice(),
            result.getLikecount(), result.getContent(), result.getCommentcount(), result.getIslike(), result.getIscollection())), CatalogFragment.newInstance(result.getCataloglist()),
            ClassEvaluateFragment.newInstance(classId, result.getCommentlist()), SupportToolFragment.newInstance(result.getAidslist()) };
    viewPager.setData(getSupportFragmentManager(), tabs, fragments);
  }

  private void initViews() {
    viewPager = (IndicationViewPager)findViewById(R.id.indication_view_pager);
    // A limit of 4 covers all four tabs, so no tab fragment is torn down while swiping between
    // them.
    viewPager.setOffscreenPageLimit(4);

    classImage = (ImageView) findViewById(R.id.iv_class);
    pdfImage = (ImageView) findViewById(R.id.iv_pdf);
    imagesImage = (ImageView) findViewById(R.id.iv_imgs);
    pdfImage.setOnClickListener(this);
    imagesImage.setOnClickListener(this);
    favoriteLayout = (LinearLayout) findViewById(R.id.ll_favorite);
    joinClassLayout = (LinearLayout) findViewById(R.id.ll_join_class);
    shareLayout = (LinearLayout) findViewById(R.id.ll_share);

    myFavoriteLayout = (LinearLayout) findViewById(R.id.ll_my_favorite);
    myShareLayout = (LinearLayout) findViewById(R.id.ll_my_share);
    createEvaluateLayout = (LinearLayout) findViewById(R.id.ll_create_evaluate);

    joinNumberText = (TextView) findViewById(R.id.tv_join_number);
    defaultImageLayout = (RelativeLayout) findViewById(R.id.rl_default_img);

    favoriteLayout.setOnClickListener(this);
    joinClassLayout.setOnClickListener(this);
    shareLayout.setOnClickListener(this);

    myFavoriteLayout.setOnClickListener(this);
    myShareLayout.setOnClickListener(this);
    createEvaluateLayout.setOnClickListener(this);

    videoBox = (RelativeLayout) findViewById(R.id.app_video_box);
    lastPlayPositionLayout = (RelativeLayout) findViewById(R.id.rl_last_play_postion);
    lastPlayPositionLayout.setOnClickListener(this);
    lastPlayPositionText = (TextView) findViewById(R.id.tv_last_class_position);

    container = (LinearLayout) findViewById(R.id.ll_container);
    playerContainer = (FrameLayout) findViewById(R.id.fl_player_container);
    selectedText = (TextView) findViewById(R.id.tv_selected);
    selectedListView = (ListView) findViewById(R.id.lv_selected_class);
    // Toggles the fullscreen episode list; any state other than GONE counts as shown and gets
    // hidden.
    selectedText.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (selectedListView.getVisibility() != View.GONE) {
          selectedListView.setVisibility(View.GONE);
        } else {
          selectedListView.setVisibility(View.VISIBLE);
        }
      }
    });

    catalogList = new ArrayList<>();
    catalogAdapter = new FullscreenCatalogAdapter(this, catalogList);
    selectedListView.setAdapter(catalogAdapter);
    // Entries with ctype 0 are ignored entirely: no selection and no event. For PDFs (3) and
    // images (1), the screen is forced to portrait and player.h() runs when player.k() is true.
    // Video (2) plays the first source path with the ad allowed. Each handled entry ends with an
    // OpenFileEvent carrying its ctype and list position.
    selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedListView.setVisibility(View.GONE);
        player.a();
        CatalogData catalog = catalogAdapter.getItem(position);

        if (catalog.getCtype() != 0) {
          catalogAdapter.setSelectedPosition(position);

          if (catalog.getCtype() == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (player.k()) {
              player.h();
            }
            // Only the first source path is used for a PDF; an empty or null list opens nothing
            // but still updates the selection and posts the event.
            if (catalog.getSourcepath() != null && !catalog.getSourcepath().isEmpty()) {
              openPdf(catalog.getSourcepath().get(0).filepath, catalog.getName());
            }
          } else if (catalog.getCtype() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (player.k()) {
              player.h();
            }
            showImages(catalog.getSourcepath());
          } else if (catalog.getCtype() == 2) {
            if (catalog.getSourcepath() != null && !catalog.getSourcepath().isEmpty()) {
              playVideo(catalog.getSourcepath().get(0).filepath, catalog.getName(), false);
            }
          }

          EventBus.getDefault().post(new OpenFileEvent(catalog.getCtype(), position));
        }
      }
    });

    // The first bottom bar is drawn from the Intent flag before any detail arrives; the response
    // may flip it later.
    updateBottomBar();
  }

  /**
   * 更新底部操作条
   */
  private void updateBottomBar() {
    if (joined) {
      findViewById(R.id.ll_my_bottom_container).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_bottom_container).setVisibility(View.GONE);
    } else {
      findViewById(R.id.ll_my_bottom_container).setVisibility(View.GONE);
      findViewById(R.id.ll_bottom_container).setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected int getTitleRes() {
    return R.string.school_class_detail_title;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (player != null) {
      player.b();
    }
  }

  /**
   * Dismissing the progress here clears the dialog that joinClass leaves open when it hands off to
   * the order screen. The playerPaused flag keeps playback from calling player.c() after returning
   * from a PDF or the image viewer.
   */
  @Override
  public void onResume() {
    super.onResume();
    dismissProgress();
    if (null != player && !playerPaused) {
      player.c();
    }
  }

  /**
   * Calls player.e() and unregisters from EventBus before the base teardown, so no events are
   * delivered to a destroyed activity.
   */
  @Override
  protected void onDestroy() {
    if (null != player) {
      player.e();
    }
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    if (null != player) {
      player.a(configuration);
    }
  }

  /**
   * If player.i() returns true, the back press is consumed and the activity stays open; the
   * navigation-back override follows the same rule.
   */
  @Override
  public void onBackPressed() {
    if (player != null && player.i()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onNavigationBack() {
    if (player != null && player.i()) {
      return;
    }
    super.onNavigationBack();
  }

  /**
   * Retries the whole detail request, which rebinds the tabs and the catalog list when it
   * succeeds.
   */
  @Override
  public void onReload(View anchor) {
    loadClassDetail();
  }

  /**
   * 是否可以观看课程内容
   */
  public boolean hasAccess() {
    return joined || free;
  }

  /**
   * Requires classDetail to be loaded, because it reads the ad list. The first ad's path decides
   * whether the ad sequence is offered at all; the video box is shown before playback starts.
   */
  public void playVideo(String path, String video_name, boolean isAutoPlay) {
    AppLogger.d("video_path ==>" + path);
    playerPaused = false;
    player.a((CharSequence) video_name);
    String ad_path = null;
    if (classDetail.getAdlist() != null && !classDetail.getAdlist().isEmpty()) {
      ad_path = classDetail.getAdlist().get(0).getAdpath();
    }
    switchContentView(2, null);
    if (ad_path != null && !TextUtils.isEmpty(ad_path)) {
      // The ad is prepended only when isAutoPlay is false; openFileWithFlag passes its isAutoPlay
      // flag here, so true skips the ad.
      if (!isAutoPlay) {
        playAdVideo(ad_path, path);
      } else {
        playDirect(path);
      }
    } else {
      playDirect(path);
    }
  }

  /**
   * 播放广告
   */
  private void playAdVideo(String ad, String path) {
    if (path != null && !TextUtils.isEmpty(path)) {
      player.f(true);
      player.a(0, new String[] { ad, path});
    } else {
      showShortToast("播放地址不存在");
    }
  }

  /**
   * 直接播放
   */
  private void playDirect(String path) {
    if (path != null && !TextUtils.isEmpty(path)) {
      player.f(false);
      player.a(path);
    } else {
      showShortToast("播放地址不存在");
    }
  }

  /**
   * player.f() and the paused flag are applied even when the path is empty, so a bad catalog entry
   * still leaves playback in that state. A valid path shows the course cover in the PDF slot and
   * launches PDFActivity.
   */
  public void openPdf(String filePath, String fileName) {
    playerPaused = true;
    player.f();
    if (filePath != null && !filePath.isEmpty()) {
      pdfPath = filePath;
      pdfName = fileName;
      this.switchContentView(3, classDetail.getPic());
      PDFActivity.start(this, filePath, fileName);
    }
  }

  @SuppressWarnings("unchecked")
  public void showImages(List<SourcePathData> imgs) {
    playerPaused = true;
    player.f();
    if (imgs != null && !imgs.isEmpty()) {
      imagePaths = collectImagePaths(imgs);
      switchContentView(1, imagePaths.get(0));
      ImageDetailViewerActivity.start(this, imagePaths, 0);
    }
  }

  /**
   * Returns null for null input; otherwise copies each filepath in order, including null ones.
   */
  private ArrayList<String> collectImagePaths(List<SourcePathData> imgs) {
    ArrayList<String> paths = null;
    if (null != imgs) {
      paths = new ArrayList<String>();
      for (SourcePathData bean : imgs) {
        paths.add(bean.filepath);
      }
    }
    return paths;
  }

  /**
   * Makes exactly one of the four content areas visible. Mode 1 loads url into the image preview,
   * 2 shows the video box and ignores url, 3 loads url into the PDF preview, and any other mode
   * shows the course cover from classDetail and ignores url.
   */
  public void switchContentView(int mode, String url) {
    switch (mode) {
      case 1:
        imagesImage.setVisibility(View.VISIBLE);
        defaultImageLayout.setVisibility(View.GONE);
        pdfImage.setVisibility(View.GONE);
        videoBox.setVisibility(View.GONE);
        ImageLoaderManager.getInstance().displayImage(url, imagesImage, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500, null, null);
        break;
      case 2:
        imagesImage.setVisibility(View.GONE);
        defaultImageLayout.setVisibility(View.GONE);
        pdfImage.setVisibility(View.GONE);
        videoBox.setVisibility(View.VISIBLE);
        break;
      case 3:
        imagesImage.setVisibility(View.GONE);
        defaultImageLayout.setVisibility(View.GONE);
        pdfImage.setVisibility(View.VISIBLE);
        videoBox.setVisibility(View.GONE);
        ImageLoaderManager.getInstance().displayImage(url, pdfImage, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500, null, null);
        break;
      default:
        imagesImage.setVisibility(View.GONE);
        defaultImageLayout.setVisibility(View.VISIBLE);
        pdfImage.setVisibility(View.GONE);
        videoBox.setVisibility(View.GONE);
        ImageLoaderManager.getInstance().displayImage(classDetail.getPic(), classImage, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500, null, null);
        break;
    }
  }

  /**
   * Callback entry for video; the flag is passed on unchanged, so true skips the ad.
   */
  @Override
  public void openFileWithFlag(String filePath, String name, boolean isAutoPlay) {
    playVideo(filePath, name, isAutoPlay);
  }

  @Override
  public void openFile(String filePath, String name) {
    openPdf(filePath, name);
  }

  @Override
  public void openFiles(List<SourcePathData> imgs) {
    showImages(imgs);
  }

  /**
   * Favorite, join and evaluate stop when requireLogin returns true. Favorite picks the first
   * child of whichever layout was tapped and flips its current selection. Share needs classDetail,
   * and sends a 250x250 thumbnail and the course share URL.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_pdf:
        if (pdfPath != null && !TextUtils.isEmpty(pdfPath)) {
          PDFActivity.start(this, pdfPath, pdfName);
        }
        break;
      case R.id.iv_imgs:
        if (imagePaths != null && !imagePaths.isEmpty()) {
          ImageDetailViewerActivity.start(this, imagePaths, 0);
        }
        break;
      case R.id.rl_last_play_postion:
        if (lastOpenCatalog != null) {
          playLastCatalog();
        }
        break;
      case R.id.ll_favorite:
      case R.id.ll_my_favorite:
        if (LoginGuard.requireLogin(1, this)) {
          break;
        }
        View iv_favorite = v.getId() == R.id.ll_favorite ? favoriteLayout.getChildAt(0) : myFavoriteLayout.getChildAt(0);
        if (iv_favorite.isSelected()) {
          setFavorite(iv_favorite, classId, false);
        } else {
          setFavorite(iv_favorite, classId, true);
        }
        break;
      case R.id.ll_join_class:
        if (LoginGuard.requireLogin(1, this)) {
          break;
        }
        joinClass();
        break;
      case R.id.ll_share:
      case R.id.ll_my_share:
        SocialActivity.start(this, classDetail.getTitle(), classDetail.getContent(), QiNiuUtil.getThumbailUrl(classDetail.getPic(), 250, 250), ReqClassDetail.getShareUrl(classId));
        break;
      case R.id.ll_create_evaluate:
        if (LoginGuard.requireLogin(1, this)) {
          break;
        }
        CreateEvaluateActivity.start(this, classId);
        break;
    }
  }

  /**
   * Reopens the saved catalog by ctype. Unlike a list click, the PDF title here comes from the
   * first source's imgname without its extension. The OpenFileEvent is posted only when indexOf
   * finds the saved entry in catalogList.
   */
  private void playLastCatalog() {
    int ctype = lastOpenCatalog.getCtype();
    switch (ctype) {
      case 1:
        showImages(lastOpenCatalog.getSourcepath());
        break;
      case 2:
        if (lastOpenCatalog.getSourcepath() != null && !lastOpenCatalog.getSourcepath().isEmpty()) {
          playVideo(lastOpenCatalog.getSourcepath().get(0).filepath, lastOpenCatalog.getName(), false);
        }
        break;
      case 3:
        if (lastOpenCatalog.getSourcepath() != null && !lastOpenCatalog.getSourcepath().isEmpty()) {
          openPdf(lastOpenCatalog.getSourcepath().get(0).filepath, FileUtil.getFileNameWithoutExt(lastOpenCatalog.getSourcepath().get(0).imgname));
        }
        break;
    }
    int position = catalogList.indexOf(lastOpenCatalog);
    if (position != -1) {
      EventBus.getDefault().post(new OpenFileEvent(ctype, position));
    }
  }

  /*** *********************** 支付------开通本课程 ********************************* **/

  /**
   * 加入课程
   */
  public void joinClass() {
    showProgress(R.string.main_processing);
    if (classDetail.getIspay() == 0) { // 免费
      requestManager.joinClass(new ReqClassJoin(classId, true), new DataCallback() {
        @Override
        public void onResponse(Object data, ApiError error) {
          onJoinResponse((RspClassJoin) data, error);
        }

        public void onJoinResponse(RspClassJoin result, ApiError error) {
          dismissProgress();
          if (null == error) {
            onJoinSuccess();
          } else {
            showShortToast(error.getErrorMessage());
          }
        }
      });
    } else { // 支付
      ConfirmNoDetailOrderActivity.start(this, new ClassOrderInfo(classId, classDetail.getPrice(), classDetail.getTitle(), classDetail.getPic()));
    }
  }

  /**
   * The member count is bumped locally from the loaded detail. For example, 12 shows as 13; a
   * second call would still show 13, because classDetail is not updated. The list position is
   * broadcast so the source list can react, and the bar switches to the member layout.
   */
  private void onJoinSuccess() {
    joinNumberText.setText(String.format(getString(R.string.school_class_join_member), classDetail.getJoincount() + 1));
    JoinClassEvent event = new JoinClassEvent();
    event.setPosition(clickPosition);
    EventBus.getDefault().post(event);
    joined = true;
    updateBottomBar();
  }

  /**
   * An enabled flag is handled exactly like a successful join. The progress dialog is dismissed
   * either way.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行
  public void onEventMainThread(FlagReader event) {
    if (event.getEnabled()) {
      onJoinSuccess();
    }
    dismissProgress();
  }

  /*** *********************** 收藏课程 ****************************************** **/

  /**
   * 设置是否收藏
   */
  public void setFavorite(final View view, long aid, boolean isCollection) {
    if (isCollection) { // 收藏
      requestManager.favoriteClass(new ReqFavorite(aid, true), new DataCallback() {
        @Override
        public void onResponse(Object data, ApiError error) {
          onFavoriteResponse((JSONObject) data, error);
        }

        public void onFavoriteResponse(JSONObject result, ApiError error) {
          if (null == error) {
            showShortToast("收藏成功");
          } else {
            view.setSelected(false);
            showShortToast(error.getErrorMessage());
          }
        }
      });
      updateFavoriteState(view, true);
    } else { // 取消收藏
      requestManager.favoriteClass(new ReqFavorite(aid, false), new DataCallback() {
        @Override
        public void onResponse(Object data, ApiError error) {
          onUnfavoriteResponse((JSONObject) data, error);
        }

        public void onUnfavoriteResponse(JSONObject result, ApiError error) {
          if (null != error) {
            view.setSelected(true);
            showShortToast(error.getErrorMessage());
          }
        }
      });
      updateFavoriteState(view, false);
    }
  }

  /**
   * Mirrors the new state onto the twin icon. If the view is iv_default_favorite, iv_favorite is
   * set; for any other view, iv_default_favorite is set.
   */
  private void updateFavoriteState(View view, boolean select) {
    view.setSelected(select);
    if (R.id.iv_default_favorite == view.getId()) {
      findViewById(R.id.iv_favorite).setSelected(select);
    } else {
      findViewById(R.id.iv_default_favorite).setSelected(select);
    }
  }
}
