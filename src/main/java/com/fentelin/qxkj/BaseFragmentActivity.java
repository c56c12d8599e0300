/*
 * Base activity that inflates an optional action bar from a ViewStub during onCreate, fills its
 * title, right-hand slot and back button from overridable resource-id getters, and registers
 * itself with XltApplication until onDestroy removes it. A finished flag, set by both finish and
 * onDestroy, gates a lazily created ProgressDialog so that show and dismiss calls made after the
 * activity ends do nothing. Keyboard helpers show the soft input after a short delay or hide it
 * for a given view.
 */
package com.fentelin.qxkj;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.base.XltApplication;

import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class BaseFragmentActivity extends AppCompatActivity {
    protected View actionBarView;
    protected TextView titleView;

    protected TextView actionBarRightText;

    protected ImageView actionBarRightIcon;

    /**
     * Set true by finish or onDestroy; read through isFinished so dialog work is skipped once the
     * activity is ending.
     */
    protected boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so vs_action_bar is only found if the layout holding it
        // has already been set; otherwise initActionBar finds no stub and actionBarView stays
        // null.
        initActionBar();
        XltApplication.getInstance().pushActivity(this);
    }

    protected void initActionBar() {
        ViewStub vs = (ViewStub) findViewById(R.id.vs_action_bar);
        // Layouts without the stub get no action bar, and every action-bar field stays null.
        if (vs != null) {
            vs.setLayoutResource(getActionBarLayout());
            actionBarView = vs.inflate();
            bindActionBar(actionBarView);
        }
    }

    protected void bindActionBar(View actionBar) {
        if (actionBar != null) {
            // For every getter here a resource id of 0 or less means "not used"; titleView is only
            // looked up when a title id is given, so it stays null otherwise.
            int resId = getActionBarTitle();
            if (resId > 0) {
                titleView = (TextView) actionBar.findViewById(R.id.tv_actionbar_title);
                titleView.setText(resId);
            }
            resId = getActionBarRightText();
            actionBarRightText = (TextView) actionBar.findViewById(R.id.tv_actionbar_right);
            actionBarRightIcon = (ImageView) actionBar.findViewById(R.id.iv_actionbar_right);
            // Text wins over icon: when getActionBarRightText returns an id, the icon getter is
            // never consulted. If both return 0, neither view's visibility is changed and the
            // layout's own settings remain.
            if (resId > 0) {
                actionBarRightIcon.setVisibility(View.INVISIBLE);
                actionBarRightText.setVisibility(View.VISIBLE);
                actionBarRightText.setText(resId);
            } else {
                resId = getActionBarRightIcon();
                if (resId > 0) {
                    actionBarRightIcon.setVisibility(View.VISIBLE);
                    actionBarRightText.setVisibility(View.INVISIBLE);
                    actionBarRightIcon.setImageResource(resId);
                }
            }
            // resId now holds whichever right-hand resource was applied, so the click listener is
            // attached to fl_actionbar_right only when text or an icon was set.
            if (resId > 0) {
                actionBar.findViewById(R.id.fl_actionbar_right).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onActionBarRightClick(v);
                    }
                });
            }
            resId = getActionBarBackIcon();
            if (resId > 0) {
                ImageView back = (ImageView) actionBar.findViewById(R.id.iv_actionbar_back);
                back.setImageResource(resId);
                back.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onActionBarBackClick();

                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the back button's space in the layout.
                actionBar.findViewById(R.id.iv_actionbar_back).setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * 子类根据自己的策略设置
     */
    protected int getActionBarLayout() {
        return R.layout.global_action_bar;
    }

    protected int getActionBarTitle() {
        return R.string.app_name;
    }

    protected int getActionBarRightText() {
        return 0;
    }

    protected int getActionBarRightIcon() {
        return 0;
    }

    protected void onActionBarRightClick(View v) {

    }

    protected void onActionBarBackClick() {
        // Default back action; finish also sets the finished flag.
        finish();
    }

    protected int getActionBarBackIcon() {
        return R.drawable.actionbar_back_btn;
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
    protected void onDestroy() {
        // The flag is set first so that show calls arriving during teardown are ignored; the
        // dialog is dismissed directly here because dismissProgress does nothing once finished is
        // true.
        finished = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        XltApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    public boolean isFinished() {
        return finished;
    }

    private ProgressDialog progressDialog;

    /**
     * Created on first use and kept until dismissProgress sets the field to null, so the next show
     * builds a fresh non-cancelable dialog.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    public void showProgress(int messageId) {
        if (!isFinished()) {
            // If a dialog is already open, it is reused and only its message is replaced.
            getProgressDialog().setCancelable(false);
            getProgressDialog().setMessage(getText(messageId));
            getProgressDialog().show();
        }
    }

    public void showProgressText(String message) {
        if (!isFinished()) {
            getProgressDialog().setCancelable(false);
            getProgressDialog().setMessage(message);
            getProgressDialog().show();
        }
    }

    public void dismissProgress() {
        if (!isFinished()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.setProgress(0);
                }
                // Dropped even when it was not showing, so any later show starts with a new
                // dialog.
                progressDialog = null;
            }
        }
    }

    protected void showKeyboard(final EditText editText) {
        // A one-shot Timer delays the request by 100 ms, and the task cancels its own timer so the
        // timer thread ends after one run. The showSoftInput call runs on that timer thread, not
        // on the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }

        }, 100);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the hide only takes effect for a view attached to a
        // window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
