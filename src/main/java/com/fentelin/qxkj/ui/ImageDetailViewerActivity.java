/*
 * Full-screen pager of zoomable pictures, opened from a list of image URLs and a zero-based start
 * index. onCreate builds one PhotoView per URL up front, tagging each with its URL and a negative
 * id, and hands that list to the inner adapter. The adapter attaches a view and starts an
 * ImageLoader display only when the pager creates that page, and detaches it and cancels the load
 * when the page is destroyed. A tap on a picture or on the back button closes the screen, while
 * the download button and the long-press dialog copy the loader's cached file for the URL to a new
 * output file and ask the media scanner to index it. The title shows the one-based position over
 * the page count and is refreshed on each page selection.
 */
package com.fentelin.qxkj.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.IntentUtil;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailViewerActivity extends BaseCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Key for the URL list; start stores it as a string ArrayList, and onCreate reads it back
     * through getSerializableExtra.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static final String EXTRA_CURRENT_INDEX = "currentimage";
    /**
     * When true, onCreate hides the download button and the position title.
     */
    public static final String EXTRA_HIDE_TOOL_BAR = "is_hide_tool_bar";
    /**
     * Bundle key under which the HackyViewPager lock flag survives recreation of the activity.
     */
    private static final String KEY_IS_LOCKED = "isLocked";
    private ImageAdapter adapter;

    private TextView titleView2;

    /**
     * Opens the viewer at a zero-based currentIndex with the download button and title visible.
     */
    public static void start(Context context, ArrayList<String> list, int currentIndex) {
        Intent intent = new Intent(context, ImageDetailViewerActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGE_LIST, list);
        intent.putExtra(EXTRA_CURRENT_INDEX, currentIndex);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument start, plus a flag that hides the download button and the title.
     */
    public static void start(Context context, ArrayList<String> list, int currentIndex, boolean hideBottomBar) {
        Intent intent = new Intent(context, ImageDetailViewerActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGE_LIST, list);
        intent.putExtra(EXTRA_CURRENT_INDEX, currentIndex);
        intent.putExtra(EXTRA_HIDE_TOOL_BAR, hideBottomBar);
        context.startActivity(intent);
    }

    private ViewPager viewPager;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail_viewer);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        List<String> images = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
        int currentIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);

        boolean isHideBar = getIntent().getBooleanExtra(EXTRA_HIDE_TOOL_BAR, false);
        // INVISIBLE keeps the hidden views' layout space, and the title text is still updated
        // later even though it is not shown.
        if (isHideBar) {
            findViewById(R.id.download).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_picture_preview_title).setVisibility(View.INVISIBLE);
        }
        titleView2 = (TextView) findViewById(R.id.tv_picture_preview_title);

        findViewById(R.id.iv_picture_preview_back).setOnClickListener(this);

        findViewById(R.id.download).setOnClickListener(this);
        viewPager = (HackyViewPager) findViewById(R.id.pager);

        viewPager.setOnPageChangeListener(this);

        // The screen size in pixels caps each photo's width and height.
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final ArrayList<ImageView> photos = new ArrayList<>(images.size());
        int i = 0;
        for (String image : images) {
            PhotoView photo = new PhotoView(this);
            photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photo.setMaxWidth(metrics.widthPixels);
            photo.setMaxHeight(metrics.heightPixels);
            // Pre-increment gives zero-based page k the id -(k+1), so the third picture gets -3
            // and no photo gets id 0.
            ++i;
            // negative ids mark the photo pages in onClick and onLongClick
            photo.setId(-1 * i);
            photo.setOnClickListener(this);
            // PhotoView hands a tap on a loaded picture only to its view-tap listener.
            photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    onClick(view);
                }
            });
            photo.setOnLongClickListener(this);
            // The URL tag is the only link from a page back to its image; instantiateItem, getUrl
            // and onLongClick all read it.
            photo.setTag(image);
            photos.add(photo);
        }
        adapter = new ImageAdapter(photos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        // Position is shown one-based over the page count, so index 2 of five images gives 3/5.
        titleView2.setText(String.format("%d/%d", currentIndex + 1, adapter.getCount()));

        // On recreation, the lock flag saved in onSaveInstanceState is put back; a fresh start
        // leaves the pager at its default.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(KEY_IS_LOCKED, false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }
    }

    /**
     * True only when a pager exists and is a HackyViewPager, the type that holds the lock flag.
     */
    private boolean isViewPagerLockable() {
        return viewPager != null && viewPager instanceof HackyViewPager;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The lock flag is written before the superclass saves, so it is in the bundle that
        // onCreate later receives.
        if (isViewPagerLockable())
            outState.putBoolean(KEY_IS_LOCKED, ((HackyViewPager) viewPager).isLocked());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Any photo page has a negative id, so tapping a picture closes the viewer just like the
        // back button.
        if (view.getId() == R.id.iv_picture_preview_back || view.getId() < 0) {
            finish();
        } else if (view.getId() == R.id.download) {
            // getUrl gives an empty string when the current position is out of range.
            String url = adapter.getUrl(viewPager.getCurrentItem());
            // Only the loader's cached file is copied; if there is no cached file, or it no longer
            // exists, the tap does nothing and shows no message.
            File file = ImageLoaderManager.getInstance().getCache(url);
            if (file != null && file.exists()) {
                File outFile = IntentUtil.getOutputImageFile();
                // The scanner broadcast and the success toast follow only a successful copy.
                if (FileUtil.copyFile(file, outFile)) {
                    // Asking the media scanner to index the new file makes it visible to gallery
                    // apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
                    XLTToast.makeText(this, getString(R.string.images_download_success, outFile.getAbsolutePath()),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // i is zero-based, so the title shows i+1 over the adapter count.
        titleView2.setText(String.format("%d/%d", i + 1, adapter.getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean onLongClick(View view) {
        final String url = (String) view.getTag();
        // Only photo pages carry both a negative id and a URL tag; for any other view this returns
        // false, so the long press is left to default handling.
        if (view.getId() < 0 && !TextUtils.isEmpty(url)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("操作");
            // Item 0 saves the picture by the same cache-copy steps as the download button; item 1
            // only closes the dialog.
            builder.setItems(new String[] { "保存图片", "取消" }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            File file = ImageLoaderManager.getInstance().getCache(url);
                            if (file != null && file.exists()) {
                                File outFile = IntentUtil.getOutputImageFile();
                                if (FileUtil.copyFile(file, outFile)) {
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
                                    XLTToast.makeText(ImageDetailViewerActivity.this,
                                            getString(R.string.images_download_success, outFile.getAbsolutePath()),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
            // Returning true consumes the long press, so no click, and therefore no finish,
            // follows it.
            return true;
        }
        return false;
    }

    /**
     * The pages are the prebuilt ImageViews themselves, so positions map one-to-one onto the list
     * and isViewFromObject can compare by identity.
     */
    public class ImageAdapter extends PagerAdapter {

        private ArrayList<ImageView> images;

        public ImageAdapter(ArrayList<ImageView> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return images != null ? images.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view's drawable is cleared and its pending load cancelled, so an off-screen page
            // stops loading and drops its picture before it is detached.
            ImageView iv = images.get(position);
            iv.setImageDrawable(null);
            ImageLoader.getInstance().cancelDisplayTask(iv);
            ((ViewPager) container).removeView(images.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is reattached whenever its page comes back into range, and
            // its image is requested again from the tag URL.
            ImageView iv = images.get(position);
            ((ViewPager) container).addView(iv, 0);
            String url = (String) iv.getTag();
            // All pages report to the one shared progress bar: each start shows it, and each
            // finish, failure or cancel hides it, whichever page it comes from.
            ImageLoader.getInstance().displayImage(url, iv, ImageLoaderManager.BIG_IMAGE_DISPLAYER,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                            showShortToast("图片加载失败");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            return iv;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returns the URL tag at pos, or an empty string for a negative pos, a null list or pos
         * past the end; for example pos 3 with three images gives "".
         */
        public String getUrl(int pos) {
            String urlResult = "";
            if(pos>=0){
                if(images!=null&&images.size()>pos){
                    urlResult = (String)images.get(pos).getTag();
                }
            }
            return urlResult;
        }
    }
}
