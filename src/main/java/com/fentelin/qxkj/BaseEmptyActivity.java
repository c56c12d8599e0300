/*
 * Abstract activity that adds load-state switching on top of the base activity.
 * addEmptyViewToContain must run first: it builds one LoadingViewHolder around the content view
 * and an inflated failure view, and adds that view to the content view's parent. Both click
 * listeners route to onReload. Each show method dereferences the holder, so calling one before
 * setup throws a NullPointerException.
 */
package com.fentelin.qxkj;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentelin.qxkj.base.widget.LoadingViewHolder;

public abstract class BaseEmptyActivity extends BaseCompatActivity {
    private LoadingViewHolder loadingHolder;

    public void addEmptyViewToContain(View contentView) {
        // Only the first call has any effect; later calls are ignored even if they pass a
        // different view.
        if (loadingHolder == null) {
            View errorView = LayoutInflater.from(this).inflate(
                    R.layout.load_fail_view, null);
            // The view was inflated with a null parent, so match-parent layout params are set here
            // explicitly.
            errorView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingHolder = new LoadingViewHolder(contentView,
                    errorView,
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
            ViewGroup vg = (ViewGroup)contentView.getParent();
            // If the content view has no parent yet, the failure view is created but never
            // attached.
            if (vg != null) {
                vg.addView(errorView);
            }
        }
    }

    public abstract void onReload(View view);

    public void showLoadFailed() {
        // The states used here are 4 for failure, 3 for no data, 2 for loading and 1 for content;
        // showViewState passes any int straight through.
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
