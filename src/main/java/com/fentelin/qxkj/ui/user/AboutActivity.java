/*
 * Shows the installed app version and lets the user check for a newer one. The version label is
 * filled once at start from the package manager. Tapping the check row shows a progress message
 * and runs a silent check through BDAutoUpdateSDK. If that check reports an update, control passes
 * to the SDK's own update screen; otherwise a short toast says the app is already current.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;

public class AboutActivity extends BaseCompatActivity implements View.OnClickListener {
    private LinearLayout checkVersionLayout;
    private TextView versionText;

    /**
     * Needs no extras, so any Context can open the screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView( R.layout.mine_about);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        this.checkVersionLayout = (LinearLayout) findViewById(R.id.layout_check_version);
        this.versionText = (TextView) findViewById(R.id.tv_version);
        this.checkVersionLayout.setOnClickListener(this);
        // The version name fills the "当前版本%s" pattern; a versionName of 1.2.0 gives the label
        // 当前版本1.2.0.
        this.versionText.setText(String.format("当前版本%s",new Object[]{getVersionName()}));
    }

    /**
     * Looks up this app's own package. String.valueOf turns a null versionName into the text null,
     * and a failed lookup leaves the single-space default.
     */
    private String getVersionName() {
        String locVerName = " ";
        PackageManager pm = getPackageManager();
        try {
            locVerName = String.valueOf(pm.getPackageInfo(getPackageName(), 0).versionName);
            Log.i("UploadRecv", "LocVerName = " + locVerName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage());
        }
        return locVerName;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_about_title;
    }

    @Override
    protected void onNavigationBack() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the check-version row starts a check; clicks on any other view do nothing.
        if (view.getId() == R.id.layout_check_version) {
            this.showProgress("正在检查是否需要更新...");
            BDAutoUpdateSDK.cpUpdateCheck(this, new CPCheckUpdateCallback() {
                @Override
                public void onCheckUpdateCallback(AppUpdateInfo updateInfo,
                                                  AppUpdateInfoForInstall installInfo) {
                    // The progress message is closed before branching so that it disappears in
                    // both outcomes.
                    dismissProgress();
                    // A non-null updateInfo means a newer build is available; null is taken to
                    // mean the app is up to date.
                    if (updateInfo != null) {
                        checkForUpdate();
                    } else {
                        showShortToast("当前已是最新版本");
                    }
                }
            });
        }
    }

    /**
     * Hands the update flow to the SDK's built-in interface; the completion callback is empty, so
     * nothing runs here once that interface finishes.
     */
    private void checkForUpdate() {
        BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {
            @Override
            public void onCheckComplete() {
            }
        });

    }
}
