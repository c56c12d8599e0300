/*
 * Deprecated fragment base with an older action bar. It has a title, a right-side slot that shows
 * either text or an image, and a back image, all set from overridable getters. setupActionBar must
 * be called by the subclass with its root view. When lazyLoadEnabled is set, lazy-load visibility
 * callbacks run through setUserVisibleHint.
 */
package com.fentelin.qxkj;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

@Deprecated
public class BaseFragment extends Fragment {

    protected TextView titleView = null;
    /**
     * Looked up on every setup, even when no right-side content is shown.
     */
    protected TextView rightTextView = null;
    protected ImageView rightImageView = null;
    protected View actionBarView;
    public boolean lazyLoadEnabled;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void setupActionBar(View view) {
        ViewStub stub = ((ViewStub) view.findViewById(R.id.vs_action_bar));
        if (stub != null) {
            stub.setLayoutResource(getActionBarLayoutRes());
            actionBarView = stub.inflate();
            setupActionBarViews(actionBarView);
        }
    }

    protected void setupActionBarViews(View actionBarView) {
        if (actionBarView != null) {
            int titleRes = getTitleRes();
            if (titleRes > 0) {
                titleView = (TextView) actionBarView
                        .findViewById(R.id.tv_actionbar_title);
                titleView.setText(titleRes);
            }
            // Text wins over the image. With a text resource, the image is hidden and the text
            // shown. Otherwise an image resource above zero shows the image and hides the text. If
            // both are 0, visibility is left as the layout has it.
            int rightTextRes = getRightTextRes();
            rightTextView = (TextView) actionBarView
                    .findViewById(R.id.tv_actionbar_right);
            rightImageView = (ImageView) actionBarView
                    .findViewById(R.id.iv_actionbar_right);
            if (rightTextRes > 0) {
                rightImageView.setVisibility(View.INVISIBLE);
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setText(rightTextRes);
            } else {
                int rightImageRes = getRightImageRes();
                if (rightImageRes > 0) {
                    rightImageView.setVisibility(View.VISIBLE);
                    rightTextView.setVisibility(View.INVISIBLE);
                    rightImageView.setImageResource(rightImageRes);
                    // The image id is reused as a flag, so the click check below passes when
                    // either text or an image was set.
                    rightTextRes = rightImageRes;
                }
            }
            if (rightTextRes > 0) {
                // The listener goes on the fl_actionbar_right container, not on the text or image
                // view itself.
                actionBarView.findViewById(R.id.fl_actionbar_right)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRightClick(v);
                            }
                        });
            }

            int backRes = getBackIconRes();
            // A back icon resource of 0 makes the back view INVISIBLE, so it still takes its space
            // in the layout.
            if (backRes > 0) {
                ImageView backView = ((ImageView) actionBarView
                        .findViewById(R.id.iv_actionbar_back));
                backView.setImageResource(backRes);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClick();
                    }
                });
            } else {
                actionBarView.findViewById(R.id.iv_actionbar_back)
                        .setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 返回ActionBar的LayoutRes
     */
    protected int getActionBarLayoutRes() {
        return R.layout.global_action_bar;
    }

    protected int getTitleRes() {
        return R.string.app_name;
    }

    /**
     * 返回右侧工具资源Id,可以是Text,img
     */
    protected int getRightTextRes() {
        return 0;
    }

    protected int getRightImageRes() {
        return 0;
    }

    protected void onRightClick(View view) {

    }

    protected void onBackClick() {
        // getActivity is null once the fragment is detached, and then the back press does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 返回向左导航图标资源id
     */
    protected int getBackIconRes() {
        return R.drawable.actionbar_back_btn;
    }

    /**
     * 当{@link #lazyLoadEnabled}为ture时，fragment可用
     * 当用户可以看到这个Fragment时，会调{@link #onVisible()},方法,可能再次多次调用
     * 当用户不可以看到这个Fragment时，会调{@link #onInvisible()}方法，可能多次调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (lazyLoadEnabled) {
            // Nothing guards against repeats, so onLazyLoad runs on every true hint while lazy
            // loading is on.
            if (getUserVisibleHint()) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * 默认调用{@link #onLazyLoad()}
     */
    protected void onVisible() {
        onLazyLoad();
    }

    /**
     * Fragment可见时由{@link #onVisible()}调用
     */
    protected void onLazyLoad() {
    }

    /**
     * 用户不可见时会调用
     */
    protected void onInvisible() {
    }


}
