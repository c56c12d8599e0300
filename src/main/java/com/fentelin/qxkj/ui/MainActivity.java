/*
 * Main screen with a bottom radio-button bar that switches among five fragments from the layout,
 * showing one and hiding the other four. The checked button id is kept in currentFragmentId; it is
 * saved across recreation, can be overridden by a lastFragmentId intent extra, and is applied by
 * setupBottomNavigation. On creation the activity may also show the home advertisement, starts
 * push for a logged-in user, runs the update check and registers with EventBus, so that a later
 * enabled FlagHolder event starts push. Back must be pressed twice within two seconds to leave.
 */
package com.fentelin.qxkj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.event.FlagHolder;
import com.fentelin.qxkj.util.PushUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseCompatActivity {

    /**
     * What code of the marker message; while it is pending, a back press counts as the second one.
     */
    private static final int EXIT_MESSAGE_WHAT = 1000;
    /**
     * Id of the checked radio button; 0 means none has been chosen yet, which selects the first
     * button.
     */
    private int currentFragmentId = 0;
    /**
     * No message handling is defined; only the handler's queue of pending messages serves as a
     * two-second timer.
     */
    private Handler exitHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The result is ignored, so the main screen opens whether or not the advertisement dialog
        // is shown.
        LaunchChecker.checkHomeAdvertisement(this);

        if (savedInstanceState != null) {
            currentFragmentId = savedInstanceState.getInt("lastFragmentId");
        }

        Intent intent = getIntent();
        // The intent extra is read after the saved state, so it takes priority over it.
        if (intent != null && intent.hasExtra("lastFragmentId")) {
            currentFragmentId = intent.getIntExtra("lastFragmentId", 0);
        }

        // This must run after currentFragmentId is settled from the saved state and the intent.
        setupBottomNavigation();

        if (isLoggedIn()) {
            // Without login, push waits for an enabled FlagHolder event.
            PushUtil.start(this, AccountManager.getUserInfo2().getUsername());
        }

        BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {
            @Override
            public void onCheckComplete() {
            }
        });
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void setupBottomNavigation() {
        RadioGroup bottomRg = (RadioGroup) findViewById(R.id.main_bottom_rg);
        bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFragment(checkedId);
            }
        });
        if (currentFragmentId != 0) {
            // RadioGroup.check fires no listener for an id that is already checked, so in that
            // case the fragment is shown directly.
            if (bottomRg.getCheckedRadioButtonId() == currentFragmentId) {
                showFragment(currentFragmentId);
            } else {
                bottomRg.check(currentFragmentId);
            }
        } else {
            // The first child is cast to a RadioButton; checking it fires the listener, which
            // shows its fragment.
            RadioButton rb = (RadioButton) bottomRg.getChildAt(0);
            rb.setChecked(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super and read back in onCreate.
        outState.putInt("lastFragmentId", currentFragmentId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent is replaced; its lastFragmentId is read in onCreate, so a running
        // instance does not switch tabs here.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // A pending marker means this is the second press within two seconds, so the default back
        // handling runs.
        if (exitHandler.hasMessages(EXIT_MESSAGE_WHAT)) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.main_exit_app, Toast.LENGTH_SHORT).show();
            // The marker expires after 2000 ms, after which the next press counts as a first press
            // again.
            exitHandler.sendEmptyMessageDelayed(EXIT_MESSAGE_WHAT, 2000);
        }
    }

    private void showFragment(int checkedId) {
        // The id is stored even when it matches no branch below, in which case no fragment
        // changes.
        currentFragmentId = checkedId;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each branch shows one fragment and hides the other four in a single transaction;
        // commitAllowingStateLoss lets it commit even after state has been saved.
        if (checkedId == R.id.main_bottom_feed) {
            ft.show(fm.findFragmentById(R.id.main_fragment_feed)).hide(fm.findFragmentById(R.id.main_fragment_school))
                    .hide(fm.findFragmentById(R.id.main_fragment_shop)).hide(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
        } else if (checkedId == R.id.main_bottom_school) {
            ft.show(fm.findFragmentById(R.id.main_fragment_school)).hide(fm.findFragmentById(R.id.main_fragment_feed))
                    .hide(fm.findFragmentById(R.id.main_fragment_shop)).hide(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
        } else if (checkedId == R.id.main_bottom_shop) {
            ft.show(fm.findFragmentById(R.id.main_fragment_shop)).hide(fm.findFragmentById(R.id.main_fragment_school))
                    .hide(fm.findFragmentById(R.id.main_fragment_feed)).hide(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
        } else if (checkedId == R.id.main_bottom_discover) {
            ft.show(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_feed))
                    .hide(fm.findFragmentById(R.id.main_fragment_shop)).hide(fm.findFragmentById(R.id.main_fragment_school)).hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
        } else if (checkedId == R.id.main_bottom_mine) {
            ft.show(fm.findFragmentById(R.id.main_fragment_mine)).hide(fm.findFragmentById(R.id.main_fragment_school))
                    .hide(fm.findFragmentById(R.id.main_fragment_shop)).hide(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_feed)).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagHolder event) {
        if (event != null && event.getEnabled()) {
            PushUtil.start(this, AccountManager.getUserInfo2().getUsername());
        }
    }
}
