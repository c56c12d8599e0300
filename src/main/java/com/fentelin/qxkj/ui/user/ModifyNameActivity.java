/*
 * Edits a name for either the signed-in user or a child and returns it to the caller. startForBaby
 * passes a child id while startForUser does not, so onCreate reads id 0 in the user case. That 0
 * decides which save path the toolbar ok item takes. Both paths set RESULT_OK with the new name
 * under KEY_NAME and finish on success, or show the server's message on error.
 */
package com.fentelin.qxkj.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.ReqBabayData;
import com.fentelin.qxkj.server.bean.user.ReqModifyUserInfo;
import com.fentelin.qxkj.server.bean.user.event.ModifyUserNameEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 修改用户名
 */
public class ModifyNameActivity extends BaseCompatActivity {
    public static final String KEY_NAME = "name";
    public static final String KEY_BABY_ID = "baby_id";
    private EditText nameEdit;
    private long babyId;

    public static void startForBaby(Activity context, String name, long babyId, int requestCode) {
        Intent intent = new Intent(context, ModifyNameActivity.class);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_BABY_ID, babyId);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startForUser(Activity context, String name, int requestCode) {
        Intent intent = new Intent(context, ModifyNameActivity.class);
        intent.putExtra(KEY_NAME, name);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        nameEdit = (EditText) findViewById(R.id.et_name);
        // 0 here means user mode; startForUser puts no id, so the default applies.
        babyId = getIntent().getLongExtra(KEY_BABY_ID, 0);
        String name = getIntent().getStringExtra(KEY_NAME);
        if (name != null) {
            // The current name is shown only as a hint, so the field starts empty and must be
            // typed into before saving.
            nameEdit.setHint(name);
        }
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.menu_main_ok) {
            final String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                showShortToast("姓名不能为空");
                return;
            } else {
                showProgress("正在提交数据中...");
                // Progress is shown before branching, and each save callback dismisses it after
                // either outcome.
                if (babyId != 0) {
                    saveBabyName(name);
                } else {
                    saveUserName(name);
                }

            }
        }
    }

    /**
     * On success the cached user info gets the new real name, the login response is saved again
     * with that change, and a ModifyUserNameEvent carries the name to subscribers.
     */
    private void saveUserName(final String name) {
        UserApi.modifyUserInfo(new ReqModifyUserInfo(name),
                new ResponseCallback() {

                    public void onResponse(Object result, ApiError error) {
                        handleResult((JSONObject) result, error);
                    }

                    private void handleResult(JSONObject result, ApiError error) {
                        if (error == null) {
                            AccountManager.getUserInfo2().realname = name;
                            AccountManager.saveRspLogin(AccountManager.getRspLogin());
                            EventBus.getDefault().post(new ModifyUserNameEvent(name));
                            Intent intent = new Intent();
                            intent.putExtra(KEY_NAME, name);
                            setResult(Activity.RESULT_OK, intent);
                            // finish is called before the toast and the dismiss, which still run
                            // in this callback after finish returns.
                            finish();
                            showShortToast("数据提交成功");
                        } else {
                            showShortToast(error.getErrorMessage());
                        }
                        dismissProgress();
                    }
                });
    }

    private void saveBabyName(final String name) {
        // Only the child id and the new name carry data here; 0L and null fill the request's other
        // fields.
        UserApi.postBabyData(new ReqBabayData(babyId, name, 0L, null),
                new ResponseCallback() {

                    public void onResponse(Object result, ApiError error) {
                        handleResult((ObjectCode) result, error);
                    }

                    private void handleResult(ObjectCode result, ApiError error) {
                        // Unlike the user path, no cached account data or event is updated, so the
                        // caller learns the name only from the result Intent.
                        if (error == null) {
                            Intent intent = new Intent();
                            intent.putExtra(KEY_NAME, name);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            showShortToast("数据提交成功");
                        } else {
                            showShortToast(error.getErrorMessage());
                        }
                        dismissProgress();
                    }
                });
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_text_user_name;
    }

    @Override
    protected int getMenuRes() {
        // The single ok menu is used in both modes.
        return R.menu.menu_main_ok;
    }
}
