/*
 * Shows the ads of one slot as a flipping banner, loading them through ClassService. setData sends
 * the request, and its callback replaces all child images and starts flipping when more than one
 * image exists. onResume and onPause start and stop flipping, so the banner only turns while its
 * host is in front. onDestroy stops it and drops the images.
 */
package com.fentelin.qxkj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.AdvertiseBean;
import com.fentelin.qxkj.server.bean.school.ReqAdvertisement;
import com.fentelin.qxkj.server.bean.school.RspAdList;

/**
 * Banner of an ad slot: one picture per ad, turning every few seconds while the screen is shown; hidden while the
 * slot has no ad. Ads already shown are loaded again only when refreshing (setIsRefresh(true)).
 */
public class AdvertisementView extends ViewFlipper {

    /**
     * When false, setData returns at once after the first successful load.
     */
    private boolean isRefresh;
    /**
     * This becomes true only after a successful response, so a failed load is retried on the next
     * setData.
     */
    private boolean loaded;
    /**
     * Tracks whether the host is between onResume and onPause. It lets a response that arrives
     * later start flipping only while the host is shown.
     */
    private boolean resumed;

    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The images change every 4000 ms. The banner starts hidden until ads arrive.
        setFlipInterval(4000);
        setVisibility(GONE);
    }

    public void setData(ReqAdvertisement request) {
        // Without refresh, repeated setData calls send no further request once ads are loaded.
        if (loaded && !isRefresh) {
            return;
        }
        new ClassService().loadAdvertisements(request, new DataCallback<RspAdList>() {
            @Override
            public void onResponse(RspAdList response, ApiError error) {
                // Errors and empty bodies leave the current images and visibility untouched.
                if (error != null || response == null || response.getList() == null) {
                    return;
                }
                // An empty ad list still counts as loaded. It removes the old images and hides the
                // banner.
                loaded = true;
                removeAllViews();
                for (AdvertiseBean ad : response.getList()) {
                    ImageView image = new ImageView(getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoaderManager.getInstance().displayImage(ad.advPic, image, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500, null, null);
                    addView(image);
                }
                // With no image the banner takes no space, because it is GONE rather than
                // INVISIBLE.
                setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
                // A single image is not flipped. More than one flips only while resumed; otherwise
                // onResume starts it.
                if (resumed && getChildCount() > 1) {
                    startFlipping();
                }
            }
        });
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    /**
     * With one image or none there is nothing to flip.
     */
    public void onResume() {
        resumed = true;
        if (getChildCount() > 1) {
            startFlipping();
        }
    }

    public void onPause() {
        resumed = false;
        stopFlipping();
    }

    /**
     * Called by the host when it is destroyed; the images' views are removed.
     */
    public void onDestroy() {
        stopFlipping();
        removeAllViews();
    }
}
