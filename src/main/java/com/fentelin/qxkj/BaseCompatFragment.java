/*
 * Fragment counterpart of the base activity. A subclass must call setupActionBar itself with its
 * inflated root view, because nothing here does it automatically. The toolbar is built from the
 * same overridable resource getters and hooks. When lazyLoadEnabled is set, setUserVisibleHint
 * routes visibility changes to onVisible, which calls onLazyLoad, or to onInvisible.
 */
package com.fentelin.qxkj;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.XLTToast;

public class BaseCompatFragment extends Fragment {
    protected TextView titleView = null;
    protected View actionBarView;
    /**
     * Defaults to false, so visibility callbacks are skipped until a subclass sets it, and it must
     * be set before the hint is delivered.
     */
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

    /**
     * rootView must already contain the vs_action_bar stub; without it, actionBarView stays null
     * and nothing is set up.
     */
    protected void setupActionBar(View rootView) {
        ViewStub stub = ((ViewStub) rootView.findViewById(R.id.vs_action_bar));
        if (stub != null) {
            stub.setLayoutResource(getActionBarLayoutRes());
            actionBarView = stub.inflate();
            setupToolbar(actionBarView);
        }
    }

    protected void setupToolbar(View actionBarView) {
        if (actionBarView != null) {
            int titleRes = getTitleRes();
            if (titleRes > 0) {
                titleView = (TextView) actionBarView
                        .findViewById(R.id.tv_toolbar_title);
                titleView.setText(titleRes);
            }
            // Unlike in the activity, the toolbar is only a local here, so subclasses reach it
            // only through actionBarView.
            Toolbar toolbar = (Toolbar) actionBarView.findViewById(R.id.toolbar);
            if (toolbar != null) {
                int iconRes = getNavigationIconRes();
                if (iconRes > 0) {
                    toolbar.setNavigationIcon(iconRes);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onNavigationBack();
                        }
                    });
                }

                int menuRes = getMenuRes();
                if (menuRes > 0) {
                    toolbar.inflateMenu(menuRes);
                    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            onToolbarMenuItem(item);
                            return true;
                        }
                    });
                }
            }
        }
    }

    protected int getActionBarLayoutRes() {
        return R.layout.global_app_bar;
    }

    protected int getTitleRes() {
        return R.string.app_name;
    }

    protected int getMenuRes() {
        return 0;
    }

    protected void onToolbarMenuItem(MenuItem item) {
    }

    protected void onNavigationBack() {
        // getActivity is null once the fragment is detached, and then the back press does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 返回向左导航图标资源id
     */
    protected int getNavigationIconRes() {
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
            // Nothing guards against repeats, so onLazyLoad runs on every true hint, and
            // subclasses must track whether data is already loaded.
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

    public void showLongToast(String padAlarm) {
        XLTToast.makeText(getContext(), padAlarm, 1).show();
    }

    public void showShortToast(String padAlarm) {
        XLTToast.makeText(getContext(), padAlarm, 0).show();
    }

    protected boolean isLoggedIn() {
        return AccountManager.getUserInfo2().getUid() != 0;
    }

    public boolean isGroupOwner() {
        return AccountManager.getUserInfo2().groupkey == 2;
    }

}
