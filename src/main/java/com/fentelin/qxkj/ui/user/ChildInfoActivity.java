/*
 * Shows the logged-in user's first child (name, birthday, school) and lets each be edited.
 * onCreate binds the views and requests the child list. The callback stores the first child in
 * baby, schoolData and birthday and sets the two school flags. onClick does nothing until that
 * callback has set hasBaby. Name and school edits open other activities, and onActivityResult
 * applies their results by request code. A birthday edit goes through a lazily built
 * TimePopupWindow and is posted straight to the server by submitBirthday.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.BabyData;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.server.bean.SchoolData;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.widget.TimePopupWindow;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.ReqBabayData;
import com.fentelin.qxkj.server.bean.user.RspListBabyData;

import java.util.Date;

public class ChildInfoActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Values compared against schoolData.flag; only STATUS_UNCHECKED is checked here, and it turns
     * on the review notice that blocks further school edits.
     */
    private static final int STATUS_NONE = -1;
    private static final int STATUS_UNCHECKED = 0;
    private static final int STATUS_PASSED = 1;
    private static final int STATUS_REJECTED = 2;

    private TextView schoolNameView;
    private TextView birthdayView;
    private TextView nameView;
    private TextView modifyStatusView;

    private RelativeLayout nameLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout schoolLayout;

    private TimePopupWindow timePopupWindow;

    /**
     * Birthday in seconds since the epoch, not milliseconds: for example 1,500,000,000,000 ms
     * becomes 1,500,000,000.
     */
    private long birthday;
    private boolean hasBaby;

    private BabyData baby;
    private SchoolData schoolData;
    /**
     * Set by showModifyStatus, either because the loaded school is still unchecked or because a
     * school change was just submitted, and never cleared in this class.
     */
    private boolean schoolUnderReview;
    /**
     * True when the loaded child has no school name; onClick then picks the request code that
     * writes the returned name into the school view.
     */
    private boolean schoolNameEmpty;

    private final int nameRequestCode = 1001;
    private final int schoolNameRequestCode = 1002;
    private final int schoolRequestCode = 1003;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChildInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_info);
        initViews();
        loadBabyInfo();
        // Default for the date picker; when the list response carries a non-zero birthday, the
        // callback writes that value to the field instead.
        birthday = System.currentTimeMillis() / 1000;
    }

    private void loadBabyInfo() {
        // A uid of 0 is treated as not logged in, so no request is made and hasBaby stays false,
        // leaving every click ignored.
        if (AccountManager.getUserInfo2().getUid() == 0) {
            showShortToast("您还未登录,无孩子信息");
            hasBaby = false;
        } else {
            showProgress("获取孩子信息中...");
            UserApi.getBabyList(new ResponseCallback() {
                @Override
                public void onResponse(Object data, ApiError error) {
                    handleResponse((RspListBabyData) data, error);
                }

                public void handleResponse(RspListBabyData data, ApiError error) {

                    if (error == null && data != null && data.getList() != null) {
                        if (data.getList().isEmpty()) {
                            showShortToast("无孩子信息");
                        } else {
                            hasBaby = true;
                            // Only the first child in the list is used; others returned by the
                            // server are ignored.
                            baby = data.getList().get(0);
                            schoolData = baby.schooldata;
                            birthday = baby.birthday;
                            if (birthday != 0) {
                                birthdayView.setText(DateUtil.parseTimeToYMD(birthday));
                            } else {
                                // A birthday of 0 means none is set, so the view stays blank and
                                // the picker opens on the current time.
                                birthday = System.currentTimeMillis() / 1000;
                            }
                            nameView.setText(baby.name);
                            if (schoolData != null && schoolData.flag == STATUS_UNCHECKED) {
                                showModifyStatus();
                            }
                        }
                        // Runs even when the list is empty; schoolData is then still null, so
                        // schoolNameEmpty becomes true.
                        if (schoolData != null && schoolData.name != null && !"".equals(schoolData.name)) {
                            schoolNameView.setText(schoolData.name);
                        } else {
                            schoolNameEmpty = true;
                        }
                    } else if (error != null) {
                        showShortToast(error.getErrorMessage());
                    }
                    dismissProgress();
                }
            });
        }
    }

    private void showModifyStatus() {
        modifyStatusView.setVisibility(View.VISIBLE);
        schoolUnderReview = true;
    }

    private void initViews() {
        schoolNameView = (TextView) findViewById(R.id.tv_school);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        nameView = (TextView) findViewById(R.id.tv_name);
        modifyStatusView = (TextView) findViewById(R.id.tv_modify_status);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        schoolLayout = (RelativeLayout) findViewById(R.id.rl_school);
        nameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.child_info_title;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped until a child has loaded, because every branch reads baby.baobaouid.
        if (hasBaby) {
            switch (v.getId()) {
                case R.id.rl_name:
                    ModifyNameActivity.startForBaby(this, nameView.getText().toString(), baby.baobaouid, nameRequestCode);
                    break;
                case R.id.rl_birthday:
                    // The popup and its listener are built once and reused; each opening only
                    // resets the shown date.
                    if (timePopupWindow == null) {
                        timePopupWindow = new TimePopupWindow(this);
                        timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date data) {
                                submitBirthday(data.getTime() / 1000);
                            }
                        });
                    }
                    // Converts the stored seconds back to milliseconds for Date.
                    timePopupWindow.setDate(new Date(birthday * 1000));
                    timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.rl_school:
                    // With no school shown, the screen opens in mode 1 and reports back with
                    // schoolRequestCode. Otherwise mode 2 is used, unless a change is under
                    // review. For example, a child loaded without a school name that later had one
                    // filled in gets mode 2 with schoolNameRequestCode.
                    if (TextUtils.isEmpty(schoolNameView.getText())) {
                        ModifyChildSchoolActivity.start(this, baby.baobaouid, 1, schoolRequestCode);
                    } else {
                        if (schoolUnderReview) {
                            showShortToast("正在审核中,不可继续修改学校");
                            return;
                        }
                        if (schoolNameEmpty) {
                            ModifyChildSchoolActivity.start(this, baby.baobaouid, 2, schoolNameRequestCode);
                        } else {
                            ModifyChildSchoolActivity.start(this, baby.baobaouid, 2, schoolRequestCode);
                        }
                    }
                    break;
            }
        }
    }

    private void submitBirthday(final long timeInMills) {
        showProgress("正在提交数据中...");
        // Only the birthday is sent; the name and the last argument are passed as null.
        ReqBabayData reqBabayData = new ReqBabayData(baby.baobaouid, null, timeInMills, null);
        UserApi.postBabyData(reqBabayData, new ResponseCallback() {
            @Override
            public void onResponse(Object data, ApiError error) {
                handleResponse((ObjectCode) data, error);
            }

            public void handleResponse(ObjectCode shopOrderCode1, ApiError error) {
                if (error == null) {
                    showShortToast("数据提交成功");
                    // The field and view change only after the server accepts the value, so a
                    // failed post leaves the old birthday in place.
                    birthday = timeInMills;
                    birthdayView.setText(DateUtil.parseTimeToYMD(birthday));
                } else {
                    showShortToast(error.getErrorMessage());
                }
                dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed edits leave every view unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case nameRequestCode:
                    String name = data.getStringExtra("name");
                    nameView.setText(name);
                    break;
                case schoolNameRequestCode:
                    // The extra key is read exactly as spelled here and must match what the school
                    // screen puts.
                    String shoolName = data.getStringExtra("shcool_name");
                    schoolNameView.setText(shoolName);
                    break;
                case schoolRequestCode:
                    // A school change is treated as pending review, so further school clicks are
                    // blocked.
                    showModifyStatus();
                    break;
            }
        }
    }
}
