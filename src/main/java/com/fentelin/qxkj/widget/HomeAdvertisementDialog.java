/*
 * Shows a non-cancellable dialog built from the first cached home advertisement and counts its
 * display seconds down once per second on a Handler, closing itself when the count runs out.
 * Tapping the image also closes it and, when the cached ad has a positive id, runs that ad's
 * action through a CustomMessageData. With no usable ad in the cache, the countdown runnable is
 * posted at once and closes the dialog on its first run. The static getHomeAdvertisement fetches
 * ads only when the cache is empty, preloads the first image and stores the list, so an ad appears
 * only if the cache was filled before the dialog is created.
 */
package com.fentelin.qxkj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.FirstIssueData;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.SystemUtil;
import com.fentelin.qxkj.server.AdvertisementApi;
import com.fentelin.qxkj.server.bean.message.CustomMessageData;
import com.fentelin.qxkj.server.bean.operation.HomeAdvertisement;
import com.fentelin.qxkj.server.bean.operation.RspHomeAdvertisement;
import com.fentelin.qxkj.util.CacheManager;

import java.util.LinkedList;

public class HomeAdvertisementDialog extends DialogFragment implements View.OnClickListener {

    private ImageView mAdvertisement;

    private ImageView mAdvertisementLogo;

    private TextView mTimer;

    private Handler mHandler = new Handler();
    /**
     * Seconds left on screen; run decrements before checking, so with no ad it goes from 0 to -1
     * on the first run and the dialog closes.
     */
    private int mSecond = 0;
    /**
     * Set only in initDatas, from whether the ad's showTime is positive.
     */
    boolean isShowTimer = false;
    public static final int HOME_AD_INDEX = 1;

    public HomeAdvertisementDialog() {
    }

    /**
     * Each run takes one second off. With showTime 3, initDatas shows 3, then after 1s the text is
     * 2, after 2s it is 1, and after 3s the count hits 0, so the text is cleared and the dialog
     * closes without running the ad action.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mSecond--;
            if (mSecond > 0 && mHandler != null) {
                mTimer.setText(mSecond + "");
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                mTimer.setText("");
                DialogDismiss(false);
            }
        }
    };

    public static HomeAdvertisementDialog newInstance() {
        return new HomeAdvertisementDialog();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown step so it cannot touch mTimer or dismiss after the fragment
        // is destroyed.
        if (mHandler != null){
            mHandler.removeCallbacks(mRunnable);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);

        dialog.setContentView(R.layout.dialog_home_advertisement);
        // With cancel off and the key listener below consuming back presses whose repeat count is
        // 0, the countdown or a tap on the image is how the dialog closes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        mAdvertisement = (ImageView) dialog.findViewById(R.id.iv_advertisement);
        mTimer = (TextView) dialog.findViewById(R.id.tv_Advertisement_timer);
        mAdvertisementLogo = (ImageView) dialog.findViewById(R.id.iv_advertisement_logo);
        FirstIssueData fid = SystemUtil.getFirstIssueData();
        // The logo is shown only for a positive resource id; otherwise it takes no space.
        if (fid != null && fid.resId > 0) {
            mAdvertisementLogo.setVisibility(View.VISIBLE);
            mAdvertisementLogo.setImageResource(fid.resId);
        } else {
            mAdvertisementLogo.setVisibility(View.GONE);
        }
        mTimer.setVisibility(View.GONE);
        mAdvertisement.setOnClickListener(this);
        LinkedList<HomeAdvertisement> list = CacheManager.getInstance().getHomeAdvertisement();
        // An ad whose id is 0 is treated the same as an empty cache.
        if (list == null || list.size() == 0 || list.get(0) == null || list.get(0).id == 0) {
            mHandler.post(mRunnable);
        } else {
            initDatas(list);
        }
        return dialog;
    }

    private void initDatas(LinkedList<HomeAdvertisement> list){
        HomeAdvertisement ad = list.get(0);
        if (!TextUtils.isEmpty(ad.advPic)) {
            ImageLoader.getInstance().displayImage(ad.advPic, mAdvertisement, ImageLoaderManager.DEFAULT_DISPLAYER);
        }
        // A showTime of 0 or less hides the timer, and the first run one second later takes the
        // count to 0 or below and closes the dialog.
        mSecond = ad.showTime;
        isShowTimer = mSecond > 0;
        mTimer.setVisibility(isShowTimer ? View.VISIBLE : View.GONE);
        mTimer.setText(mSecond + "");

        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, 1000);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_advertisement:
                DialogDismiss(true);
                break;
            default:
                break;
        }
    }

    /**
     * isshow is true only for a tap on the image, which is the only path that runs the ad's action
     * before closing.
     */
    private void DialogDismiss(boolean isshow) {
        if(getDialog() == null){
            return;
        }
        try {
            LinkedList<HomeAdvertisement> list = CacheManager.getInstance().getHomeAdvertisement();
            if (isshow) {
                if (list != null && list.size() > 0) {
                    HomeAdvertisement ad = list.get(0);
                    if (ad != null && ad.id > 0) {
                        CustomMessageData cmd = new CustomMessageData();
                        cmd.op = ad.oMode;
                        cmd.url = ad.advUrl;
                        cmd.opAction(getContext());
                    }
                }
            }
            // Allowing state loss lets the countdown close the dialog even after the activity has
            // saved its state.
            dismissAllowingStateLoss();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void getHomeAdvertisement(int index) {
        // A non-empty cache skips the network call, so cached ads are reused until something else
        // replaces them.
        LinkedList<HomeAdvertisement> list = CacheManager.getInstance().getHomeAdvertisement();
        if (list == null || list.size() <= 0) {
            AdvertisementApi.loadHomeAdvertisements(index, new ResponseCallback<RspHomeAdvertisement>() {
                @Override
                public void onResponse(RspHomeAdvertisement response, ApiError error) {
                    if (error == null && response != null && response.list != null && response.list != null && response.list.size() > 0 && response.list.get(0) != null) {
                        // The image is fetched ahead of time so the dialog can display it from the
                        // loader's cache.
                        preLoadImage(response.list.get(0).advPic); //预加载广告
                        CacheManager.getInstance().setHomeAdvertisement(response.list);
                    }

                }
            });
        }
    }

    public static void preLoadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // loadImageSync blocks the calling thread until the image has been loaded.
            ImageLoader.getInstance().loadImageSync(url);
        }

    }

}
