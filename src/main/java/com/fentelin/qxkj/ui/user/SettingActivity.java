/*
 * Settings screen whose rows open help, invite and about, whose checkbox mirrors the only-Wi-Fi
 * flag in Preference, and whose logout button hands off to AccountManager. Each checkbox change is
 * written straight away, and logout does not finish this activity itself.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.ui.feed.InviteAttentionActivity;

/**
 * 设置: help, invite, about, the only-Wi-Fi upload switch and log out.
 */
public class SettingActivity extends BaseCompatActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.ll_helper).setOnClickListener(this);
        findViewById(R.id.ll_invite).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        CheckBox onlyWifiBox = (CheckBox) findViewById(R.id.cb_only_wifi);
        // The saved state is applied before the listener is attached, so setting the initial value
        // does not trigger a save.
        onlyWifiBox.setChecked(Preference.getInstance().isOnlyWifi());
        onlyWifiBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preference.getInstance().saveOnlyUserWifi(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_helper:
                HelperListActivity.start(this);
                break;
            case R.id.ll_invite:
                // Opens the invite screen in its TYPE_APP mode.
                InviteAttentionActivity.startForType(this, InviteAttentionActivity.TYPE_APP);
                break;
            case R.id.ll_about:
                AboutActivity.start(this);
                break;
            case R.id.btn_logout:
                // drops the session; the login listener then brings up the login screen
                AccountManager.updateLoginState(true);
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_setting_title;
    }
}
