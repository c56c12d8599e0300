/*
 * Lets the user pick a region and then a school for a child, submits both to the server and
 * returns the school name to the caller. start passes the mode and the child id, and onCreate
 * reads them. The mode decides the title, the menu, whether the verification row shows and which
 * submit path runs. The region comes from a dialog callback into the province, city and district
 * fields, and the school comes back as a SchoolHolder event from the picker that onClick opens.
 * Both submit paths send the request through UserApi.postBabyData, and on success they set
 * RESULT_OK with the school name and finish.
 */
package com.fentelin.qxkj.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.server.bean.SchoolData;
import com.fentelin.qxkj.event.SchoolHolder;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.ReqBabayData;
import com.fentelin.qxkj.util.UIHelper;
import com.fentelin.qxkj.widget.RegionSelectFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改孩子的学校
 */
public class ModifyChildSchoolActivity extends BaseCompatActivity implements View.OnClickListener {
    // 用于区别是添加学校还是修改学校
    public static final String KEY_TYPE = "type";
    /**
     * Mode values stored under KEY_TYPE; any other value, including the default 0 when the extra
     * is missing, gives title resource 0 and menu 0.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_MODIFY = 2;
    /**
     * Extra key of the result Intent; it carries the school name text that was submitted.
     */
    public static final String KEY_SCHOOL_NAME = "shcool_name";
    public static final String KEY_BABY_ID = "baby_id";

    private int type;
    private long babyId;
    private TextView schoolNameView;
    private EditText validateMsgEdit;
    private RelativeLayout validateLayout;
    private TextView areaView;
    /**
     * The region parts start empty, so a request sent before a region is picked carries empty
     * strings, not null.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * Last school delivered by the picker; while it is null the request sends school id 0.
     */
    private SchoolData schoolData;

    public static void start(Activity context, long babyId, int type, int requestCode) {
        Intent intent = new Intent(context, ModifyChildSchoolActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_BABY_ID, babyId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is read before super.onCreate, so getTitleRes and getMenuRes already see it if
        // the base class calls them during its own setup.
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_child_school);

        // Registered here and unregistered in onDestroy, so school events reach the screen only
        // while it exists.
        EventBus.getDefault().register(this);
        schoolNameView = (TextView) findViewById(R.id.tv_school);
        findViewById(R.id.rl_school).setOnClickListener(this);
        findViewById(R.id.rl_area).setOnClickListener(this);
        areaView = (TextView) findViewById(R.id.tv_area);
        validateMsgEdit = (EditText) findViewById(R.id.et_validate_msg);
        validateLayout = (RelativeLayout) findViewById(R.id.rl_validate);
        // Adding a school needs no verification message, so that row is hidden; the add path never
        // reads it.
        if(type == TYPE_ADD){
            validateLayout.setVisibility(View.GONE);
        }
        babyId = getIntent().getLongExtra(KEY_BABY_ID, 0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it writes to a view; a null school clears schoolData but
     * leaves the shown name as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SchoolHolder event) {
        schoolData = event.getSchool();
        if (schoolData != null) {
            schoolNameView.setText(schoolData.name);
        }
    }

    @Override
    protected int getTitleRes() {
        if (type == TYPE_ADD) {
            return R.string.mine_add_school_title;
        } else if (type == TYPE_MODIFY) {
            return R.string.mine_apply_modify_school_title;
        }
        return 0;
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        // menu_main_send is the modify-mode menu and menu_main_ok the add-mode menu, matching what
        // getMenuRes returns.
        if (item.getItemId() == R.id.menu_main_send) {
            submitWithVerify();
        } else if (item.getItemId() == R.id.menu_main_ok) {
            getProgressDialog();
        }
    }

    /**
     * Submit path for add mode: it checks that the school name is not empty, shows progress and
     * posts the request with a null verification message.
     */
    private void getProgressDialog() {
        final String schoolName = schoolNameView.getText().toString();
        if (TextUtils.isEmpty(schoolName)) {
            showShortToast("学校名不能为空");
            return;
        } else {
            long schoolId = 0;
            if (schoolData != null) {
                schoolId = schoolData.schoolid;
            }
            // The progress dialog is dismissed in the callback after either outcome, following
            // setResult and finish on success.
            showProgress("正在提交数据");
            UserApi.postBabyData(new ReqBabayData(babyId, schoolId, schoolName, province, city, district, null),
                    new ResponseCallback() {

                        public void onResponse(Object result, ApiError error) {
                            handleResult((ObjectCode) result, error);
                        }

                        private void handleResult(ObjectCode result, ApiError error) {
                            if (error == null) {
                                Intent intent = new Intent();
                                intent.putExtra(KEY_SCHOOL_NAME, schoolName);
                                setResult(Activity.RESULT_OK, intent);
                                showShortToast("数据提交成功");
                                finish();
                            } else {
                                showShortToast(error.getErrorMessage());
                            }
                            dismissProgress();
                        }

                    });
        }
    }

    /**
     * Submit path for modify mode: the school name and the verification message must both be
     * non-empty, and the message is sent as the last request field.
     */
    private void submitWithVerify() {
        final String schoolName = schoolNameView.getText().toString();
        String msg = validateMsgEdit.getText().toString();
        if (TextUtils.isEmpty(schoolName)) {
            showShortToast("学校名不能为空");
            return;
        } else if (TextUtils.isEmpty(msg)) {
            showShortToast("验证信息不能为空");
            return;
        } else {
            long schoolId = 0;
            if (schoolData != null) {
                schoolId = schoolData.schoolid;
            }
            showProgress("正在提交数据");
            UserApi.postBabyData(new ReqBabayData(babyId, schoolId, schoolName, province, city, district, msg),
                    new ResponseCallback() {

                        public void onResponse(Object result, ApiError error) {
                            handleResult((ObjectCode) result, error);
                        }

                        private void handleResult(ObjectCode result, ApiError error) {
                            if (error == null) {
                                Intent intent = new Intent();
                                intent.putExtra(KEY_SCHOOL_NAME, schoolName);
                                setResult(Activity.RESULT_OK, intent);
                                showShortToast("数据提交成功");
                                finish();
                            } else {
                                showShortToast(error.getErrorMessage());
                            }
                            dismissProgress();
                        }

                    });
        }

    }

    @Override
    protected int getMenuRes() {
        if (type == TYPE_ADD) {
            return R.menu.menu_main_ok;
        } else if (type == TYPE_MODIFY) {
            return R.menu.menu_main_send;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_school:
                // 选择学校
                if (TextUtils.isEmpty(areaView.getText())) {
                    showShortToast("请先选择地区");
                    return;
                }
                // The chosen school comes back as a SchoolHolder event handled in
                // onEventMainThread, not as an activity result.
                ModifySchoolNameActivity.start(this, province, city, district);
                break;
            case R.id.rl_area:
                // 选择区域
                showRegionDialog();
                break;
        }
    }

    /**
     * The dialog callback stores the three parts for later requests and shows them joined without
     * separators, so "A", "B" and "C" show as "ABC".
     */
    private void showRegionDialog() {
        RegionSelectFragment fragment = RegionSelectFragment
                .newInstance(new RegionSelectFragment.OnClickReginSelectListener() {
                    @Override
                    public void onData(String province, String city, String district) {
                        ModifyChildSchoolActivity.this.province = province;
                        ModifyChildSchoolActivity.this.city = city;
                        ModifyChildSchoolActivity.this.district = district;
                        areaView.setText(province + city + district);
                    }
                });
        UIHelper.showDialog(this, fragment, "RegionSelectFragment");
    }

}
