/*
 * Base activity that locks most screens to portrait, registers itself with the application
 * instance on create and removes itself on destroy, and builds a toolbar from a ViewStub whenever
 * a layout id is set. Subclasses shape that toolbar by overriding the resource getters and the
 * navigation and menu hooks. It also owns one lazily created progress dialog, which the finishing
 * flag blocks once finish or onDestroy has run. It runs a runtime-permission round trip that
 * records every permission asked in permissionResults and hands the map to onPermissionsGranted.
 */
package com.fentelin.qxkj;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.ui.ImageDetailViewerActivity;
import com.fentelin.qxkj.ui.school.PDFActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaseCompatActivity extends AppCompatActivity {
    /**
     * Built on first use by getProgressDialog and set back to null by dismissProgress, so the
     * dialog is rebuilt after every dismiss.
     */
    private ProgressDialog progressDialog;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected View actionBarView;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult acts only on this code and ignores
     * every other one.
     */
    public static final int REQUEST_PERMISSIONS = 7001;
    /**
     * checkPermissions writes the current state of each permission it is given, and the result
     * callback only flips entries to true. No entry is ever removed, so the map keeps what earlier
     * calls recorded and denials stay false.
     */
    public Map<String, Boolean> permissionResults = new HashMap<>();

    /**
     * Set to true by finish and onDestroy and never set back to false here, so progress dialogs
     * stay off for the rest of the instance.
     */
    protected boolean finishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The check compares exact class names, so a subclass of either viewer activity has a
        // different name and is still locked to portrait.
        if (!(this.getClass().getName().equals(
                PDFActivity.class.getName()) ||
                this.getClass().getName().equals(
                        ImageDetailViewerActivity.class.getName()))) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // The matching removeActivity call is in onDestroy, so registration lasts for the whole
        // life of the instance.
        XltApplication.getInstance().pushActivity(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(layoutResId);
        initActionBar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    protected void initActionBar() {
        // If the layout has no vs_action_bar stub, nothing is inflated, and actionBarView, toolbar
        // and titleView stay null.
        ViewStub stub = ((ViewStub) findViewById(R.id.vs_action_bar));
        if (stub != null) {
            stub.setLayoutResource(getActionBarLayoutRes());
            actionBarView = stub.inflate();
            setupActionBar(actionBarView);
        }
    }

    /**
     * Each part is gated by a getter returning a value above zero, so a subclass returns 0 to skip
     * it. titleView is looked up only when a title resource is given, so otherwise setTitleText
     * has nothing to update.
     */
    protected void setupActionBar(View actionBarView) {
        if (actionBarView != null) {
            int titleRes = getTitleRes();
            if (titleRes > 0) {
                titleView = (TextView) actionBarView
                        .findViewById(R.id.tv_toolbar_title);
                titleView.setText(titleRes);
            }
            toolbar = (Toolbar) actionBarView.findViewById(R.id.toolbar);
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
                            // Returning true marks every menu click as consumed, whatever the
                            // item.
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
        // finish is overridden below, so this also sets the finishing flag.
        finish();
    }

    /**
     * 返回向左导航图标资源id
     */
    protected int getNavigationIconRes() {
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
        // Any showing dialog is dismissed and the cached one dropped before teardown continues.
        dismissProgress();
        // Set before removal so showProgress does nothing during teardown.
        finishing = true;
        XltApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The flag is set at once, so progress calls made between finish and onDestroy are
        // ignored.
        finishing = true;
        super.finish();
    }

    public boolean isActivityFinished() {
        return finishing;
    }

    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // This default is overwritten by every showProgress call, which sets cancelable from
            // its own flag.
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    public void showProgress(int msgid) {
        showProgress(msgid, false);
    }

    public void showProgress(String msg) {
        showProgress(msg, false);
    }

    /**
     * The flag goes to setCancelable. The one-argument overloads pass false, so their dialogs are
     * not cancelable.
     */
    public void showProgress(int msg_id, boolean canceledOnTouch) {
        if (!isActivityFinished()) {
            getProgressDialog().setCancelable(canceledOnTouch);
            // The cached dialog is reused, so a second call while it is showing just replaces the
            // message.
            getProgressDialog().setMessage(getText(msg_id));
            getProgressDialog().show();
        }
    }

    public void showProgress(String msg, boolean canceledOnTouch) {
        if (!isActivityFinished()) {
            getProgressDialog().setCancelable(canceledOnTouch);
            getProgressDialog().setMessage(msg);
            getProgressDialog().show();
        }
    }

    /**
     * Clears the cached dialog so the next show builds a new one. It is dismissed and cleared
     * even once finishing is set.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setProgress(0);
            }
            progressDialog = null;
        }
    }

    protected void showKeyboard(final EditText editText) {
        // Each call starts a new Timer, whose task runs once after 100 ms on the timer thread and
        // cancels the timer first so that thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                // 显示软键盘
                InputMethodManager imm;
                imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }

        }, 100);
    }

    /**
     * 隐藏手机键盘
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no argument asks whether any view is active in the input method; the
        // view passed in only supplies the window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    public void showLongToast(String padAlarm) {
        // The values 1 here and 0 in showShortToast match Toast.LENGTH_LONG and
        // Toast.LENGTH_SHORT.
        XLTToast.makeText(this, padAlarm, 1).show();
    }

    public void showShortToast(String padAlarm) {
        XLTToast.makeText(this, padAlarm, 0).show();
    }

    protected void setTitleText(String txt) {
        if (txt != null && titleView != null) {
            titleView.setText(txt);
        }
    }

    protected boolean isLoggedIn() {
        // A uid of 0 counts as not logged in.
        return AccountManager.getUserInfo2().getUid() != 0;
    }

    public boolean isGroupOwner() {
        return AccountManager.getUserInfo2().groupkey == 2;
    }

    /**
     * 检测权限
     */
    public boolean checkPermissions(@NonNull String... permissions) {
        // Below API 23 this returns true without checking and leaves permissionResults untouched.
        // Example: with CAMERA granted and RECORD_AUDIO not, the map becomes {CAMERA=true,
        // RECORD_AUDIO=false}, only RECORD_AUDIO is requested, and false is returned; the answer
        // arrives later in onRequestPermissionsResult.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> applyPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) { // 已经允許該權限
                    permissionResults.put(permission, true);
                } else {// 没有请求该权限
                    permissionResults.put(permission, false);
                    applyPermissionList.add(permission);
                }
            }
            if (applyPermissionList.size() > 0) {
                ActivityCompat.requestPermissions(this, applyPermissionList.toArray(new String[applyPermissionList.size()]), REQUEST_PERMISSIONS);
                granted = false;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                for (int i = 0; i < grantResults.length; i++) {
                    // The length check keeps the index inside permissions if the two arrays differ
                    // in length. Denied entries keep the false that checkPermissions stored.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED && permissions.length > i) {
                        permissionResults.put(permissions[i], true);
                    }
                }
                // The hook gets the whole map whatever the user chose, including denials and
                // entries from earlier requests, so an override must check each value.
                onPermissionsGranted(permissionResults);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to the permission answer.
     */
    protected void onPermissionsGranted(Map<String, Boolean> permissionResults) {
    }

}
