/*
 * Wraps the Universal Image Loader's global ImageLoader in a lazily created singleton and offers
 * preset display options for placeholders, caching and animation. initImageLoader configures the
 * library with an unlimited disk cache and a 5 MB LRU memory cache. It stores both caches in
 * fields, and the clear, remove, size and lookup methods act on them, so those methods need
 * initImageLoader to have run first. Every displayImage overload funnels into the five-argument
 * one. When no listener is given, that method attaches a listener that fades each image in the
 * first time its URI is shown.
 */
package com.fentelin.qxkj.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.fentelin.qxkj.base.R;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderManager {

	/**
	 * The 200 preset shows a placeholder while loading and for an empty URI, a separate image on
	 * failure, and waits 100 ms before starting.
	 */
	public static DisplayImageOptions DEFAULT_IMAGE_DISPLAYER_200 = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnLoading(R.mipmap.load_image_200)
			.showImageOnFail(R.mipmap.load_image_failed_200)
			.showImageForEmptyUri(R.mipmap.load_image_200)
			.delayBeforeLoading(100).build();

	/**
	 * Same as the 200 preset but with the 500 placeholder and failure images.
	 */
	public static DisplayImageOptions DEFAULT_IMAGE_DISPLAYER_500 = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnLoading(R.mipmap.load_image_500)
			.showImageOnFail(R.mipmap.load_image_failed_500)
			.showImageForEmptyUri(R.mipmap.load_image_500)
			.delayBeforeLoading(100).build();

	/**
	 * No placeholders; each loaded bitmap is shown with ScaleBitmapDisplayer's grow-in animation.
	 */
	public static DisplayImageOptions BIG_IMAGE_DISPLAYER = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new ScaleBitmapDisplayer()).build();

	/**
	 * Caching and sampling only, with no placeholder images.
	 */
	public static DisplayImageOptions DEFAULT_DISPLAYER = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * The user photo resource covers loading, failure and empty URI alike.
	 */
	public static DisplayImageOptions DEFAULT_USER_IMAGE_DISPLAYER = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnLoading(R.mipmap.user_photo)
			.showImageOnFail(R.mipmap.user_photo)
			.showImageForEmptyUri(R.mipmap.user_photo).build();

	/**
	 * One gray background image covers loading, failure and empty URI.
	 */
	public static DisplayImageOptions DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnLoading(R.mipmap.load_image_gray_bg)
			.showImageOnFail(R.mipmap.load_image_gray_bg)
			.showImageForEmptyUri(R.mipmap.load_image_gray_bg).build();

	/**
	 * Taken when the manager is constructed; it is the same global instance that initImageLoader
	 * configures.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Assigned only in initImageLoader, together with mMemoryCache.
	 */
	private DiskCache mDiskCache;

	private MemoryCache mMemoryCache;

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * instance.
	 */
	private static volatile ImageLoaderManager mInstance;

	/**
	 * failedRes is used both on failure and for an empty URI.
	 */
	public static DisplayImageOptions createImgOptions(int loadingRes,
			int failedRes) {
		DisplayImageOptions opitons = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(loadingRes).showImageOnFail(failedRes)
				.showImageForEmptyUri(failedRes).build();
		return opitons;
	}

	/**
	 * The outer check skips locking once the instance exists; the inner check stops two threads
	 * that both saw null from creating two instances.
	 */
	public static ImageLoaderManager getInstance() {
		if (mInstance == null) {
			synchronized (ImageLoaderManager.class) {
				if (mInstance == null)
					mInstance = new ImageLoaderManager();
			}
		}
		return mInstance;
	}

	/**
	 * The caches built here are the ones that removeDiskAndMemoryCache, getDiskCacheSize and
	 * getCache work on.
	 */
	public void initImageLoader(Context context) {
		// imgOptions
		DisplayImageOptions displayImageOptions = getDisplayImageOptions(R.mipmap.user_photo);

		// ImageLoaderParameter
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context);
		// Loading threads run at priority 3, which is NORM_PRIORITY 5 minus 2.
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps only one decoded size per URI in the memory cache.
		builder.denyCacheImageMultipleSizesInMemory();
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// The disk cache has no size limit, lives in FileUtil.getPicPath(), has no reserve
		// directory, and names files by the MD5 of the URI.
		mDiskCache = new UnlimitedDiskCache(new File(FileUtil.getPicPath()),
				null, new Md5FileNameGenerator());
		builder.diskCache(mDiskCache);
		// The limit is 5 * 1024 * 1024 = 5,242,880 bytes; least recently used bitmaps are evicted
		// first.
		mMemoryCache = new LruMemoryCache(5 * 1024 * 1024);
		builder.memoryCache(mMemoryCache);
		// These defaults apply when a display call passes null options, as the two- and
		// three-argument displayImage overloads do.
		builder.defaultDisplayImageOptions(displayImageOptions);

		ImageLoader.getInstance().init(builder.build());
	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory but
	 * drops the alpha channel.
	 */
	private DisplayImageOptions getDisplayImageOptions(int defaultImg) {
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(defaultImg).showImageOnLoading(defaultImg)
				.showImageForEmptyUri(defaultImg)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		return displayImageOptions;
	}

	/**
	 * defaultImg is shown on failure, loadImg while loading, and failImg for an empty URI.
	 */
	private DisplayImageOptions getDisplayImageOptions(int defaultImg,
			int loadImg, int failImg) {
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(defaultImg).showImageOnLoading(loadImg)
				.showImageForEmptyUri(failImg)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		return displayImageOptions;
	}

	/**
	 * Null options fall back to the defaults set in initImageLoader, and the null listener becomes
	 * the fade-in listener.
	 */
	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null, null, null);
	}

	public void displayImage(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		displayImage(uri, imageView, null, listener, null);
	}

	/**
	 * One resource serves as the failure, loading and empty-URI image.
	 */
	public void displayImage(String uri, ImageView imageView, int defaultImg) {
		displayImage(uri, imageView, defaultImg, defaultImg, defaultImg);
	}

	public void displayImage(String uri, ImageView imageView, int defaultImg,
			int loadImg, int failImg) {
		displayImage(uri, imageView, null, defaultImg, loadImg, failImg);
	}

	/**
	 * Builds a new options object on each call.
	 */
	public void displayImage(String uri, ImageView imageView,
			ImageLoadingListener listener, int defaultImg, int loadImg,
			int failImg) {
		displayImage(uri, imageView,
				getDisplayImageOptions(defaultImg, loadImg, failImg), listener,
				null);
	}

	/**
	 * A listener supplied by the caller replaces the fade-in listener, so those images appear
	 * without it.
	 */
	public void displayImage(String uri, ImageView imageView,
			DisplayImageOptions displayImageOptions,
			ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		if (listener == null)
			listener = new AnimateFirstDisplayListener();
		mImageLoader.displayImage(uri, imageView, displayImageOptions,
				listener, progressListener);
	}

	/**
	 * Loads and decodes without a target view; the bitmap arrives through the listener and uses
	 * the default options.
	 */
	public void loadImage(String uri, ImageLoadingListener listener) {
		mImageLoader.loadImage(uri, listener);
	}

	public void pause() {
		mImageLoader.pause();
	}

	public void resume() {
		mImageLoader.resume();
	}
	
	/**
	 * Wipes every cached image from both caches; it needs initImageLoader to have run first.
	 */
	public void removeDiskAndMemoryCache(){
		mDiskCache.clear();
		mMemoryCache.clear();
	}
	
	/**
	 * Removes the entries for one URI from both caches; the memory cache drops every size stored
	 * under that URI.
	 */
	public void removeDiskAndMemoryCache(String key){
		DiskCacheUtils.removeFromCache(key, mDiskCache);
		MemoryCacheUtils.removeFromCache(key, mMemoryCache);
	}
	
	/**
	 * Returns 0 when measuring the cache directory throws.
	 */
	public long getDiskCacheSize(){
		long size = 0;
		try {
			size = FileUtil.getFileSize(mDiskCache.getDirectory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	public File getCache(String url)
    {
        // A null or empty URL returns null without touching the cache; any other URL returns the
        // disk cache's file for it.
        return TextUtils.isEmpty(url) ? null : mDiskCache.get(url);
    }

    // display listener
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record is shared by every listener instance; it grows by one trimmed URI
		 * per first display and is synchronized because it is shared.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is ignored; the cast assumes the view is an ImageView.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri
						.trim());
				if (firstDisplay) {
					// Fades in over 500 ms only on the first display of a URI in this process;
					// later displays of the same URI appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri.trim());
				}
			}
		}
	}
}
