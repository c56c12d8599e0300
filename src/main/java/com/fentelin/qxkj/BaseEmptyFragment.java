/*
 * Fragment version of the load-state base. Unlike the activity version, it attaches the failure
 * view to the container captured in onCreateView rather than to the content view's parent. Both
 * click listeners route to onReload. Each show method needs addEmptyViewToContain to have run
 * first, or it throws a NullPointerException on the null holder.
 */
package com.fentelin.qxkj;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentelin.qxkj.base.widget.LoadingViewHolder;

public abstract class BaseEmptyFragment extends BaseCompatFragment {
    private LoadingViewHolder loadingHolder;
    /**
     * Holds the container given to onCreateView; it stays null if that method never ran with a
     * container.
     */
    private ViewGroup container;

    public void addEmptyViewToContain(View contentView) {
        if (loadingHolder == null) {
            View errorView = LayoutInflater.from(getContext()).inflate(R.layout.load_fail_view, null);
            errorView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Only the first call builds the holder, so later calls with another view are ignored.
            loadingHolder = new LoadingViewHolder(contentView, errorView,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onReload(v);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onReload(v);
                        }
                    });
            // With no stored container, the failure view exists but is never added to the layout.
            if (container != null) {
                container.addView(errorView);
            }
        }
    }

    public abstract void onReload(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses that override onCreateView must call super, or the container is never stored.
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showLoadFailed() {
        loadingHolder.showView(4);
    }

    public void showNoData() {
        loadingHolder.showView(3);
    }

    public void showLoading() {
        loadingHolder.showView(2);
    }

    public void showContent() {
        loadingHolder.showView(1);
    }

    public void showViewState(int msg_id) {
        loadingHolder.showView(msg_id);
    }
}
