/*
 * A bitmap displayer for the Universal Image Loader. It sets the loaded bitmap on the view and
 * grows it from its center over 600 ms, slowing toward the end. ImageLoaderManager's
 * BIG_IMAGE_DISPLAYER uses it.
 */
package com.fentelin.qxkj.base.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Animates images on start loading (appearing from scale 0.5 to 1.0)
 */
public class ScaleBitmapDisplayer implements BitmapDisplayer {
	private long durationMillis = 600;

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		// The bitmap is set before animating, so the animation runs on the new image; it runs
		// whatever the load source, including the memory cache.
		imageAware.setImageBitmap(bitmap);
		animate(imageAware.getWrappedView(), durationMillis);
	}

	private void animate(View imageView, long durationMillis) {
		// Pivot values of 0.5 relative to the view itself place the scaling origin at its center
		// on both axes.
		ScaleAnimation fadeImage = new ScaleAnimation(0.5f, 1, 0.5f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		fadeImage.setDuration(durationMillis);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		imageView.startAnimation(fadeImage);
	}
}
