/*
 * Shows the logged-in user's profile (name, avatar, gender, phone, WeChat and QQ bindings) and
 * lets the user edit each item. onCreate registers with EventBus and fills the views from the
 * cached UserInfo returned by AccountManager.getUserInfo2(). Edits go either to other screens,
 * whose results return through onActivityResult, or straight to server calls whose callbacks
 * update the cached account, persist it with saveRspLogin and refresh the matching row. The
 * boolean fields wechatBound, qqBound and phoneBound mirror the cached bind flags so click
 * handlers can choose between bind and unbind, and initializing suppresses the gender listener
 * while the radio buttons are set from code.
 */
package com.fentelin.qxkj.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.event.TextHolder;
import com.fentelin.qxkj.event.ThirdPartyLoginEvent;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.UserInfo;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.ChannelUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.base.util.SystemUtil;
import com.fentelin.qxkj.base.widget.CircleImageView;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.ReqModifyUserInfo;
import com.fentelin.qxkj.server.bean.user.UploadFile;
import com.fentelin.qxkj.ui.shop.ManageAdressActivity;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.widget.dialog.TipsDialog;
import com.fentelin.qxkj.wxapi.LoginHelper;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Gender codes sent to the server and stored in UserInfo.gender; any other value leaves both
     * radio buttons untouched in updateGenderView.
     */
    private final int GENDER_MALE = 1;
    private final int GENDER_FEMALE = 2;
    private CircleImageView avatarView;
    private TextView nameView;
    private LinearLayout phoneLayout;
    private TextView phoneView;
    private LinearLayout pwdLayout;
    private LinearLayout wechatLayout;
    private LinearLayout qqLayout;
    private TextView wechatView;
    private TextView qqView;
    /**
     * Request code for CaptureAndPickActivity; on RESULT_OK uploadAvatar reads the file at
     * FileUtil.getUploadFile().
     */
    private static final int REQUEST_CAPTURE_AVATAR = 301;
    private RelativeLayout avatarLayout;
    private RelativeLayout nameLayout;
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    /**
     * Last gender applied to the radio group; a failed gender change restores the buttons from
     * this value.
     */
    private int gender;
    /**
     * Codes for updateBindState; the two unbound values are also passed to canUnbind to name which
     * binding would be removed.
     */
    private static final int STATE_WECHAT_BOUND = 1;
    private static final int STATE_QQ_BOUND = 2;
    private static final int STATE_QQ_UNBOUND = 3;
    private static final int STATE_WECHAT_UNBOUND = 4;
    private static final int STATE_PHONE_BOUND = 5;
    private TipsDialog tipsDialog;
    /**
     * Mirror the cached bind flags: set from UserInfo in loadUserInfo and changed after a
     * successful bind or unbind response, or for the phone after the bind screen returns.
     */
    private boolean wechatBound;
    private boolean qqBound;
    private boolean phoneBound;
    /**
     * Request codes for the name and phone screens, matched in onActivityResult.
     */
    private final int REQUEST_MODIFY_NAME = 1101;
    private final int REQUEST_BIND_PHONE = 1001;
    private LinearLayout addressLayout;
    /**
     * True while the gender radio buttons are being set from code, so onCheckedChanged sends no
     * modify request; it stays true when no user is logged in, which also makes taps on the gender
     * buttons do nothing.
     */
    private boolean initializing;

    /**
     * 跳转
     * 
     * @param context
     */
    public static void start(Context context) {
        Intent i = new Intent(context, UserInfoActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Registered before loading so ThirdPartyLoginEvent posts reach onEventMainThread; paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Set before the gender listener is attached and before loadUserInfo checks the stored
        // gender, so that check is not sent back to the server.
        initializing = true;
        initViews();
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Without a login nothing is filled in and initializing stays true.
        if(isLoggedIn()){
            UserInfo userInfo = AccountManager.getUserInfo2();
            nameView.setText(userInfo.getRealname());
            ImageLoaderManager.getInstance().displayImage(userInfo.avartar, avatarView,
                    ImageLoaderManager.createImgOptions(R.mipmap.user_photo,R.mipmap.user_photo), null, null);
            updateGenderView(userInfo.gender);
            // A bind flag equal to 1 means bound; any other value keeps the layout's default text
            // and leaves the mirror flag false.
            if (userInfo.phone_bind == 1) {
                phoneBound = true;
                phoneView.setText(String.format(getString(R.string.mine_text_phone_bind), userInfo.getUsername()));
            }
            if (userInfo.wxbind == 1) {
                wechatBound = true;
                wechatView.setText(getString(R.string.mine_text_wechat_bind));
            }
            if (userInfo.qqbind == 1) {
                qqBound = true;
                qqView.setText(getString(R.string.mine_text_QQ_bind));
            }
            // Cleared only after the stored gender has been applied, so later taps by the user go
            // to modifyGender.
            initializing = false;
        }else{
            showShortToast("未登录,无账号信息");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Records the gender and checks the matching button; codes other than 1 or 2 update the field
     * but leave both buttons as they are.
     */
    private void updateGenderView(int gender) {
        this.gender = gender;
        if (gender == GENDER_MALE) {
            maleButton.setChecked(true);
            femaleButton.setChecked(false);
        } else if (gender == GENDER_FEMALE) {
            maleButton.setChecked(false);
            femaleButton.setChecked(true);
        }
    }

    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        pwdLayout = (LinearLayout) findViewById(R.id.ll_pwd);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        qqLayout = (LinearLayout) findViewById(R.id.ll_QQ);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        wechatView = (TextView) findViewById(R.id.tv_wechat);
        qqView = (TextView) findViewById(R.id.tv_QQ);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avator);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_user_name);
        genderGroup = (RadioGroup) findViewById(R.id.rg_sex);
        // The listener maps the checked id to 1 or 2, and any other id sends -1; it only acts once
        // initializing is false.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!initializing) {
                    int gender = -1;
                    if (checkedId == R.id.rb_male) {
                        gender = GENDER_MALE;
                    } else if (checkedId == R.id.rb_female) {
                        gender = GENDER_FEMALE;
                    }
                    modifyGender(gender);
                }
            }
        });
        maleButton = (RadioButton) findViewById(R.id.rb_male);
        femaleButton = (RadioButton) findViewById(R.id.rb_female);

        avatarLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        // One dialog instance serves both unbind confirmations; each show first replaces its
        // message and right-button action.
        tipsDialog = new TipsDialog();
    }

    /**
     * Sends only the new gender; the check made by the tap is kept on success and rolled back on
     * error.
     */
    private void modifyGender(final int newGender) {
        UserApi.modifyUserInfo(new ReqModifyUserInfo(newGender), new ResponseCallback() {

            @Override
            public void onResponse(Object result, ApiError error) {
                handleGenderResult((JSONObject) result, error);
            }

            protected void handleGenderResult(JSONObject jsonObject, ApiError error) {
                if (error == null) {
                    // On success the field, the cached UserInfo and the persisted login all take
                    // newGender; e.g. switching from 1 to 2 leaves gender 2 in all three places.
                    updateGenderView(newGender);
                    AccountManager.getUserInfo2().gender = newGender;
                    saveUserInfo();
                } else {
                    // The field gender still holds the previous value because the tap did not go
                    // through updateGenderView; initializing wraps the revert so setChecked does
                    // not fire a second request.
                    initializing = true;
                    updateGenderView(gender);
                    initializing = false;
                    showShortToast(error.getErrorMessage());
                }
            }
        });

    }

    /**
     * Re-saves the cached login response; callers run it after editing fields of the object from
     * getUserInfo2().
     */
    private void saveUserInfo() {
        AccountManager.saveRspLogin(AccountManager.getRspLogin());
    }

    @Override
    public void onClick(View v) {
        // Every row only shows a toast when no user is logged in.
        if(isLoggedIn()){
            switch (v.getId()) {
                case R.id.rl_avator:
                    startActivityForResult(new Intent(this, CaptureAndPickActivity.class), REQUEST_CAPTURE_AVATAR);
                    break;
                case R.id.rl_user_name:
                    //修改昵称
                    ModifyNameActivity.startForUser(this, nameView.getText().toString(), REQUEST_MODIFY_NAME);
                    break;
                case R.id.ll_phone:
                    //更换手机号
                    BindPhoneActivity.start(this, REQUEST_BIND_PHONE, phoneBound);
                    break;
                case R.id.ll_pwd:
                    // Password change needs a bound phone; this reads the cached phone_bind flag
                    // directly and passes the username and 2 to ModifyPasswordActivity.
                    if (AccountManager.getUserInfo2().phone_bind == 1) {
                        ModifyPasswordActivity.start(this, AccountManager.getUserInfo2().getUsername(), 2);
                    } else {
                        showShortToast("请先绑定手机号");
                    }
                    break;
                case R.id.ll_wechat:
                    // A bound row asks for confirmation before unbinding; an unbound one starts
                    // the third-party login instead.
                    if (wechatBound) {
                        tipsDialog.setMsg("解除微信绑定后，你将不能用微信登录"+getString(R.string.app_name));
                        tipsDialog.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener() {
                            @Override
                            public void onClick(View view) {
                                unbindWechat();
                            }
                        });
                        tipsDialog.show(getSupportFragmentManager(), "unbindWX");
                    } else {
                        bindWechat();
                    }
                    break;
                case R.id.ll_QQ:
                    if (qqBound) {
                        tipsDialog.setMsg("解除QQ绑定后，你将不能用QQ登录"+getString(R.string.app_name));
                        tipsDialog.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener() {
                            @Override
                            public void onClick(View view) {
                                unbindQq();
                            }
                        });
                        tipsDialog.show(getSupportFragmentManager(), "unbindQQ");
                    } else {
                        bindQq();
                    }
                    break;
                case R.id.ll_address:
                    ManageAdressActivity.start(this);
                    break;
                default:
                    break;
            }
        }else{
            showShortToast("未登录,无账号信息");
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.user_info_title;
    }

    /**
     * Handles ThirdPartyLoginEvent on the main thread. Only a successful event of type 1 builds
     * the bind request; a failure or any other type just shows the event's message when it is
     * non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ThirdPartyLoginEvent event) {
        if (event != null) {
            if (event.success && event.type == 1) {
                try {
                    // Request body combining the third-party identity from the event with the
                    // current account's username and the device, app, token, network and channel
                    // details, sent as a JSON string.
                    JsonObject object = new JsonObject();
                    object.addProperty("authtype", 1);
                    object.addProperty("openid", event.openId);
                    object.addProperty("nickname", event.nickname);
                    object.addProperty("avartarurl", event.avatarUrl);
                    object.addProperty("access_token", event.accessToken);
                    object.addProperty("mobile",AccountManager.getUserInfo2().username);
                    object.addProperty("appver", SystemUtil.getVersionName());
                    object.addProperty("ostype", "android");
                    object.addProperty("osver", Build.VERSION.RELEASE);
                    object.addProperty("phonetype", Build.MODEL);
                    object.addProperty("appid", AccountManager.platformId);
                    object.addProperty("appname", LsgApplication.getInstance().getApplicationInfo()
                            .loadLabel(LsgApplication.getContext().getPackageManager()).toString());
                    object.addProperty("token", Preference.getInstance().getToken(LsgApplication.getContext()));
                    object.addProperty("network", NetWorkUtils.getNetworkTypeName(this));
                    object.addProperty("appsource", ChannelUtil.getChannel());

                    // If WeChat is already bound the event leads to the unbind path instead of a
                    // new bind.
                    if (wechatBound) {
                        unbindWechat();
                    } else {
                        showProgress("正在绑定微信中...");
                        AccountManager.bindWechat(object.toString(), new ResponseCallback() {

                            @Override
                            public void onResponse(Object result, ApiError error) {
                                handleWechatBindResult((String) result, error);
                            }

                            private void handleWechatBindResult(String result, ApiError error) {
                                if (error == null) {
                                    // On success the mirror flag, the cached wxbind and the
                                    // persisted login are updated before the row text changes.
                                    wechatBound = true;
                                    dismissProgress();
                                    // 修改本地缓存
                                    AccountManager.rspLogin.getUserInfo().wxbind = 1;
                                    AccountManager.saveRspLogin(AccountManager.rspLogin);
                                    updateBindState(STATE_WECHAT_BOUND);
                                } else {
                                    dismissProgress();
                                    showShortToast(error.getErrorMessage());
                                }

                            }

                        });
                    }
                } catch (Exception e) {
                    // Any exception while building or sending the request falls back to showing
                    // the event's message.
                    e.printStackTrace();
                    showShortToast(event.message);
                }

            } else {
                if (event.message != null && !TextUtils.isEmpty(event.message)) {
                    showShortToast(event.message);
                }
            }
        }

    }

    /**
     * Only changes label text; callers update the flags and the cache beforehand. The phone case
     * reads the username from AccountManager.rspLogin.member, so that member must already hold the
     * new number.
     */
    private void updateBindState(int state) {
        switch (state) {
            case STATE_WECHAT_BOUND:
                wechatView.setText(getString(R.string.mine_text_wechat_bind));
                break;
            case STATE_WECHAT_UNBOUND:
                wechatView.setText(getString(R.string.mine_text_unbound));
                break;
            case STATE_QQ_BOUND:
                qqView.setText(getString(R.string.mine_text_QQ_bind));
                break;
            case STATE_QQ_UNBOUND:
                qqView.setText(getString(R.string.mine_text_unbound));
                break;
            case STATE_PHONE_BOUND:
                phoneView.setText(String.format(getString(R.string.mine_text_phone_bind),
                        AccountManager.rspLogin.member.username));
                break;
            default:
                break;
        }
    }

    /**
     * Starts QQ login through the LoginHelper instance obtained with 12, the same one whose
     * listener onActivityResult passes to the Tencent SDK; a true result continues into the bind
     * call, and a false one shows the error text when there is any.
     */
    private void bindQq() {
        LoginHelper.getInstance(UserInfoActivity.this, 12).login(new ResponseCallback() {

            @Override
            public void onResponse(Object result, ApiError error) {
                handleQqLoginResult((Boolean) result, error);
            }

            protected void handleQqLoginResult(Boolean result, ApiError error) {
                if (result) {
                    showProgress("正在绑定QQ...");
                    AccountManager.bindQq(error.getErrorMessage(), new ResponseCallback() {

                        @Override
                        public void onResponse(Object result, ApiError error) {
                            handleQqBindResult((String) result, error);
                        }

                        protected void handleQqBindResult(String result, ApiError error) {
                            if (error == null) {
                                dismissProgress();
                                // The cached qqbind and the mirror flag become bound only after
                                // the server accepts the bind.
                                AccountManager.getUserInfo2().qqbind = 1;
                                saveUserInfo();
                                qqBound = true;
                                updateBindState(STATE_QQ_BOUND);

                            } else {
                                dismissProgress();
                                showShortToast(error.getErrorMessage());
                            }

                        }

                    });
                } else if (error != null) {
                    if (!TextUtils.isEmpty(error.getErrorMessage()))
                        showShortToast(error.getErrorMessage());
                }
            }
        });

    }

    /**
     * canUnbind is checked first so the last remaining login method is kept; 2 selects QQ in
     * cancelBind, as 1 selects WeChat in unbindWechat.
     */
    private void unbindQq() {
        if (!canUnbind(STATE_QQ_UNBOUND)) {
            showShortToast("唯一绑定账号无法解除绑定");
        } else {
            showProgress("正在解除QQ绑定...");
            AccountManager.cancelBind(2, new ResponseCallback() {

                @Override
                public void onResponse(Object result, ApiError error) {
                    handleQqUnbindResult((String) result, error);
                }

                protected void handleQqUnbindResult(String result, ApiError error) {
                    if (error == null) {
                        dismissProgress();
                        AccountManager.getUserInfo2().qqbind = 0;
                        saveUserInfo();
                        qqBound = false;
                        updateBindState(STATE_QQ_UNBOUND);
                    } else {
                        dismissProgress();
                        showShortToast(error.getErrorMessage());
                    }

                }

            });
        }
    }

    /**
     * Same flow as unbindQq for WeChat, with a long Toast on failure.
     */
    private void unbindWechat() {
        if (!canUnbind(STATE_WECHAT_UNBOUND)) {
            showShortToast("唯一绑定账号无法解除绑定");
        } else {
            showProgress("正在解除微信绑定...");
            AccountManager.cancelBind(1, new ResponseCallback() {

                @Override
                public void onResponse(Object result, ApiError error) {
                    handleWechatUnbindResult((String) result, error);
                }

                protected void handleWechatUnbindResult(String result, ApiError error) {
                    if (error == null) {
                        dismissProgress();
                        AccountManager.getUserInfo2().wxbind = 0;
                        saveUserInfo();
                        wechatBound = false;
                        updateBindState(STATE_WECHAT_UNBOUND);
                    } else {
                        dismissProgress();
                        Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Starts WeChat login through the LoginHelper instance obtained with 11; the bind request is
     * built in onEventMainThread from a successful type 1 ThirdPartyLoginEvent, not in this
     * callback.
     */
    private void bindWechat() {
        LoginHelper.getInstance(UserInfoActivity.this, 11).login(new ResponseCallback() {

            @Override
            public void onResponse(Object result, ApiError error) {
                handleWechatLoginResult((Boolean) result, error);
            }

            protected void handleWechatLoginResult(Boolean result, ApiError error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // These two request codes go to the Tencent SDK together with the listener of the
            // LoginHelper instance obtained with 12, the one bindQq uses, so the QQ login result
            // reaches that listener.
            case 11101:
            case 10102:
                Tencent.onActivityResultData(requestCode, resultCode, data, LoginHelper.getInstance(UserInfoActivity.this, 12)
                        .getListener());
                break;
            case REQUEST_BIND_PHONE:
                //修改手机号返回
                if (resultCode == Activity.RESULT_OK) {
                    // A missing Intent counts as not skipped; only an explicit is_skip of true
                    // leaves the phone state unchanged.
                    if (data == null || !data.getBooleanExtra("is_skip", false)) {
                        //没有跳过绑定修改手机号界面
                        // The new phone number is already on the cached member, where the bind
                        // screen left it.
                        AccountManager.getUserInfo2().phone_bind = 1;
                        phoneBound = true;
                        saveUserInfo();
                        updateBindState(STATE_PHONE_BOUND);
                    }
                }
                break;
            case REQUEST_MODIFY_NAME:
                //修改名字返回
                if (resultCode == Activity.RESULT_OK) {
                    // A null name extra keeps the current text.
                    String name = data.getStringExtra("name");
                    if (name != null) {
                        nameView.setText(name);
                    }
                }
                break;
            case REQUEST_CAPTURE_AVATAR:
                //修改头像返回
                if (resultCode == RESULT_OK) {
                    uploadAvatar();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Does nothing when the upload file is missing or has length 0.
     */
    private void uploadAvatar() {
        final File uploadFile = FileUtil.getUploadFile();
        if (uploadFile.exists() && uploadFile.length() > 0) {
            showProgress("上传头像中...");
            UserApi.uploadAvatar(AccountManager.getUserInfo2().uid, uploadFile, new ResponseCallback() {

                @Override
                public void onResponse(Object result, ApiError error) {
                    handleAvatarUploadResult((UploadFile) result, error);
                }

                protected void handleAvatarUploadResult(UploadFile result, ApiError error) {

                    if (error == null) {
                        String img = "file:///" + uploadFile.getAbsolutePath();
                        AppLogger.d("img==>" + img);
                        AccountManager.getUserInfo2().avartar = img;
                        Bitmap bitmap = BitmapFactory.decodeFile(uploadFile.getAbsolutePath());
                        // Persisting the cache, updating the view and posting a TextHolder with
                        // the file path happen only when the file decodes to a bitmap; otherwise
                        // the new avatar value stays in memory only.
                        if (bitmap != null) {
                            AccountManager.saveRspLogin(AccountManager.getRspLogin());
                            avatarView.setImageBitmap(bitmap);
                            EventBus.getDefault().post(new TextHolder(uploadFile.getAbsolutePath()));
                        }
                    } else {
                        showShortToast(error.getErrorMessage());
                    }
                    // Progress is dismissed on both outcomes.
                    dismissProgress();
                }
            });
        }
    }

    /**
     * 是否可以解除授权绑定
     * 
     * @param state 解除绑定后的状态
     * @return 是否可以解除绑定
     */
    private boolean canUnbind(int state) {
        // A bound phone always leaves a login method, so any unbind is allowed. Otherwise the
        // other third-party binding must remain: with phone_bind 0, wxbind 1 and qqbind 0,
        // unbinding QQ is allowed but unbinding WeChat is refused.
        UserInfo userInfo = AccountManager.getUserInfo2();
        if (userInfo.phone_bind == 1)
            return true;
        if (state == STATE_QQ_UNBOUND) {
            // 解绑qq后，如果微信未绑定，则没有其他可登录账号
            if (userInfo.wxbind != 1) {
                return false;
            }

        } else if (state == STATE_WECHAT_UNBOUND) {
            // 解绑微信后，如果qq未绑定，则没有其他可登录账号
            if (userInfo.qqbind != 1) {
                return false;
            }

        } else {
            // Any state other than the two unbound codes is refused when no phone is bound.
            return false;
        }
        return true;
    }
}
