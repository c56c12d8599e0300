/*
 * Collects the user's real name and a child's details into the single BabyData instance `baby`.
 * The birthday popup, the region dialog and the school picker's result each fill `baby` piece by
 * piece. The OK toolbar item checks both names and sends everything through
 * UserApi.updateBabyInfo. On success it updates the cached UserInfo, saves the login data and
 * posts ModifyUserNameEvent before closing. The area must be chosen before the school, because the
 * school picker is given the selected province, city and district.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.BabyData;
import com.fentelin.qxkj.base.server.bean.SchoolData;
import com.fentelin.qxkj.base.server.bean.UserInfo;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.widget.TimePopupWindow;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.RspObject;
import com.fentelin.qxkj.server.bean.user.event.ModifyUserNameEvent;
import com.fentelin.qxkj.util.UIHelper;
import com.fentelin.qxkj.widget.RegionSelectFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/**
 * 完善资料: the user's name and the first child (name, birthday, area, school). Started from the
 * mine tab when there is no child yet (canBack true) or by the launch check for an incomplete
 * profile, which must be completed (no back arrow).
 */
public class PerfectPersonalInfoActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final String KEY_CAN_BACK = "can_back";
    private static final int REQUEST_SCHOOL = 1;
    private EditText realNameEdit;
    private EditText babyNameEdit;
    private TextView birthdayView;
    private TextView areaView;
    private TextView schoolView;
    private TimePopupWindow timePopupWindow;
    /**
     * Holds the child's birthday in seconds since the epoch, with 0 meaning none chosen yet; it is
     * sent as the request body on submit.
     */
    private final BabyData baby = new BabyData();

    public static void start(Context context, boolean canBack) {
        Intent intent = new Intent(context, PerfectPersonalInfoActivity.class);
        intent.putExtra(KEY_CAN_BACK, canBack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_personal_info);
        realNameEdit = (EditText) findViewById(R.id.et_realname);
        babyNameEdit = (EditText) findViewById(R.id.et_baby_name);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        areaView = (TextView) findViewById(R.id.tv_area);
        schoolView = (TextView) findViewById(R.id.tv_school);
        realNameEdit.setText(AccountManager.getUserInfo2().realname);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.rl_area).setOnClickListener(this);
        findViewById(R.id.rl_school).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_birthday:
                // The popup is built once and reused, so later taps keep the same listener writing
                // into `baby`.
                if (timePopupWindow == null) {
                    timePopupWindow = new TimePopupWindow(this);
                    timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            // Milliseconds become whole seconds, e.g. 1,500,000,000,123 ms becomes
                            // 1,500,000,000.
                            baby.birthday = date.getTime() / 1000;
                            birthdayView.setText(DateUtil.parseTimeToYMD(baby.birthday));
                        }
                    });
                }
                // With no birthday yet the popup opens at today; otherwise the stored seconds are
                // multiplied back to milliseconds.
                timePopupWindow.setDate(baby.birthday == 0 ? new Date() : new Date(baby.birthday * 1000));
                timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_area:
                UIHelper.showDialog(this, RegionSelectFragment.newInstance(new RegionSelectFragment.OnClickReginSelectListener() {
                    @Override
                    public void onData(String province, String city, String district) {
                        baby.resideprovince = province;
                        baby.residecity = city;
                        baby.residedist = district;
                        // The label joins the three parts without separators; only its
                        // non-emptiness is used by the school check.
                        areaView.setText(province + city + district);
                    }
                }), "RegionSelectFragment");
                break;
            case R.id.rl_school:
                // The check looks at the area label, not at the fields of `baby`.
                if (TextUtils.isEmpty(areaView.getText())) {
                    showShortToast("请先选择地区");
                    return;
                }
                Intent intent = new Intent(this, SelectSchoolActivity.class);
                intent.putExtra("province", baby.resideprovince);
                intent.putExtra("city", baby.residecity);
                intent.putExtra("area", baby.residedist);
                startActivityForResult(intent, REQUEST_SCHOOL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCHOOL && resultCode == RESULT_OK) {
            // A missing "schoolid" extra yields 0; only the school's name is copied into the fresh
            // SchoolData.
            baby.schoolid = data.getLongExtra("schoolid", 0);
            baby.schooldata = new SchoolData();
            baby.schooldata.name = data.getStringExtra("schoolname");
            schoolView.setText(baby.schooldata.name);
        }
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        final String realName = realNameEdit.getText().toString().trim();
        // The child's name is written into `baby` before validation, so it stays set even when a
        // check below returns early.
        baby.name = babyNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            showShortToast("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(baby.name)) {
            showShortToast("孩子姓名不能为空");
            return;
        }
        showProgress("正在提交数据中...");
        UserApi.updateBabyInfo(realName, baby, new ResponseCallback<RspObject>() {
            @Override
            public void onResponse(RspObject data, ApiError error) {
                dismissProgress();
                if (error != null) {
                    showShortToast(error.getErrorMessage());
                    return;
                }
                // The cached UserInfo is changed in place and the RspLogin held by AccountManager
                // is saved again; the child data comes from the response, not from the local
                // `baby`.
                UserInfo user = AccountManager.getUserInfo2();
                user.realname = realName;
                user.baobaodata = data.baobaodata;
                AccountManager.saveRspLogin(AccountManager.getRspLogin());
                EventBus.getDefault().post(new ModifyUserNameEvent(realName));
                showShortToast("数据提交成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected int getNavigationIconRes() {
        // The extra is read on every call instead of being kept in a field; without it, or with
        // false, the base navigation icon is replaced by 0.
        return getIntent().getBooleanExtra(KEY_CAN_BACK, false) ? super.getNavigationIconRes() : 0;
    }

    @Override
    protected int getTitleRes() {
        return R.string.perfect_info_title;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_main_ok;
    }
}
