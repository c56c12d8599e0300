/*
 * Switches a screen between its data view and a shared status layout that can show a loading
 * indicator, a network-failure panel, or one of two empty-data panels. The constructor finds every
 * status child by id in emptyLayout, attaches the two listeners and starts in the data state.
 * showView then sets the visibility of each piece for one state. The data layout may be null, but
 * emptyLayout must contain every looked-up view, because showView and hideView use them without
 * null checks. The remaining methods adjust the hint text, the empty image, the loading text and
 * the reload button text.
 */
package com.fentelin.qxkj.base.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.base.R;

/**
 * 界面加载情况显示
 * 
 */
public class LoadingViewHolder {

    /** 找不到数据 */
    public static final int VIEW_TYPE_NO_DATA = 0x01;
    /** 网络错误 */
    public static final int VIEW_TYPE_NO_NOTWORK = 0x02;
    /** 显示数据 */
    public static final int VIEW_TYPE_DATA = 0x03;
    /** 数据载入 */
    public static final int VIEW_TYPE_LOADING = 0x04;
    /** 数据即享数据显示 */
    public static final int VIEW_TYPE_RECOMMEND = 0x05;
    /** 数据点击 */
    public static final int VIEW_TYPE_NO_DATA_CLICK = 0x06;

    /**
     * Reload button of the failure panel. It shares reloadListener with the no-data panel's
     * button.
     */
    private Button mReLoadButton;

    private TextView mEmptyHintView;
    private ImageView mEmptyImage;

    /**
     * Image and reload button of the panel shown only in the VIEW_TYPE_NO_DATA_CLICK state.
     */
    private ImageView mEmptyImageNoData;
    private Button mReLoadButtonNoData;
    private View mEmptyView;
    private View mProgressBar;
    private TextView mLoadTextingView;
    private View mEmptyViewNoData;

    /**
     * reloadListener goes to both reload buttons and emptyActionListener to both empty images, so
     * one handler serves each pair.
     */
    public LoadingViewHolder(View dataLayout, View emptyLayout, View.OnClickListener reloadListener,
            View.OnClickListener emptyActionListener) {
        mDataLayout = dataLayout;
        if (mEmptyLayout == null) {
            mEmptyLayout = emptyLayout;
            mNoNetworkView = mEmptyLayout.findViewById(R.id.load_fail_view);
            mEmptyView = mEmptyLayout.findViewById(R.id.content_empty_view);
            mEmptyViewNoData = mEmptyLayout.findViewById(R.id.content_empty_view_no_data);
            mReLoadButton = (Button) mEmptyLayout.findViewById(R.id.btn_reload);
            mReLoadButtonNoData = (Button) mEmptyLayout.findViewById(R.id.btn_reload_no_data);
            mReLoadButton.setOnClickListener(reloadListener);
            mReLoadButtonNoData.setOnClickListener(reloadListener);

            mEmptyImage = (ImageView) mEmptyLayout.findViewById(R.id.empty_action);
            mEmptyImageNoData = (ImageView) mEmptyLayout.findViewById(R.id.empty_action_no_data);
            mEmptyImage.setOnClickListener(emptyActionListener);
            mEmptyImageNoData.setOnClickListener(emptyActionListener);

            mProgressBar = mEmptyLayout.findViewById(R.id.loading_view);
            mLoadTextingView = (TextView) mEmptyLayout.findViewById(R.id.loading_text);
            mEmptyHintView = (TextView) mEmptyLayout.findViewById(R.id.empty_hint);
            // The hint starts hidden and appears only after setEmptyText receives a positive
            // resource id.
            mEmptyHintView.setVisibility(View.GONE);
        }
        // Initial state: the data layout is visible and the whole status layout is gone.
        showView(VIEW_TYPE_DATA);
    }

    private View mDataLayout;
    private View mEmptyLayout;
    private View mNoNetworkView;

    /**
     * Uses INVISIBLE, so these views keep their space in the layout, unlike the GONE used by
     * showView. The data layout is left as it is.
     */
    public void hideView() {
        mEmptyView.setVisibility(View.INVISIBLE);
        mEmptyLayout.setVisibility(View.INVISIBLE);
        mNoNetworkView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Each case sets the data layout, both empty panels, the status layout, the failure panel and
     * the progress bar, so the result does not depend on the prior state. An unknown type changes
     * nothing.
     */
    public void showView(int viewType) {
        switch (viewType) {
            case VIEW_TYPE_DATA:
                if (mDataLayout != null) {
                    mDataLayout.setVisibility(View.VISIBLE);
                }
                mEmptyView.setVisibility(View.GONE);
                mEmptyViewNoData.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                mNoNetworkView.setVisibility(View.GONE);
                hidenLoading();
                break;
            case VIEW_TYPE_NO_DATA:
                if (mDataLayout != null) {
                    mDataLayout.setVisibility(View.GONE);
                }
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyViewNoData.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mNoNetworkView.setVisibility(View.GONE);
                hidenLoading();
                break;
            case VIEW_TYPE_NO_NOTWORK:
                if (mDataLayout != null) {
                    mDataLayout.setVisibility(View.GONE);
                }
                mEmptyView.setVisibility(View.GONE);
                mEmptyViewNoData.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mNoNetworkView.setVisibility(View.VISIBLE);
                hidenLoading();
                break;
            // Differs from the recommend case only in showing the progress bar.
            case VIEW_TYPE_LOADING:
                if (mDataLayout != null) {
                    mDataLayout.setVisibility(View.GONE);
                }
                mEmptyView.setVisibility(View.GONE);
                mEmptyViewNoData.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mNoNetworkView.setVisibility(View.GONE);
                showLoading();
                break;
            // Shows the status layout with the empty, no-data and failure panels all gone and no
            // progress bar.
            case VIEW_TYPE_RECOMMEND:
                if (mDataLayout != null) {
                    mDataLayout.setVisibility(View.GONE);
                }
                mEmptyView.setVisibility(View.GONE);
                mEmptyViewNoData.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mNoNetworkView.setVisibility(View.GONE);
                hidenLoading();
                break;
            case VIEW_TYPE_NO_DATA_CLICK:
                if (mDataLayout != null) {
                    mDataLayout.setVisibility(View.GONE);
                }
                mEmptyView.setVisibility(View.GONE);
                // mEmptyViewNoData is only shown here. The other states hide it.
                mEmptyViewNoData.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mNoNetworkView.setVisibility(View.GONE);
                hidenLoading();
                break;
            default:
                break;
        }
    }

    protected void onEmptyAction() {
    }

    protected void onReload() {
    }

    /**
     * A resid of 0 or below hides the hint without changing its text. For example, setEmptyText(0)
     * removes a hint that is showing.
     */
    public void setEmptyText(int resid) {
        if (mEmptyHintView != null) {
            if (resid > 0) {
                mEmptyHintView.setVisibility(View.VISIBLE);
                mEmptyHintView.setText(resid);
            } else {
                mEmptyHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as setEmptyText, applied only to the first empty image. The no-data panel's image
     * is not changed.
     */
    public void setEmptyImage(int resid) {
        if (mEmptyImage != null) {
            if (resid > 0) {
                mEmptyImage.setVisibility(View.VISIBLE);
                mEmptyImage.setImageResource(resid);
            } else {
                mEmptyImage.setVisibility(View.GONE);
            }
        }
    }

    protected void onLoadingText(String text) {
        if (mLoadTextingView != null) {
            mLoadTextingView.setText(text);
        }
    }

    protected void onLoadingTextColor(int color) {
        mLoadTextingView.setTextColor(color);
    }

    protected void setReLoadButtonText(String text) {
        if (mReLoadButton != null) {
            mReLoadButton.setText(text);
        }
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hidenLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Clears any running view animation before hiding the view. A null view is ignored.
     */
    protected void hidenViewLoading(View view) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }
}
