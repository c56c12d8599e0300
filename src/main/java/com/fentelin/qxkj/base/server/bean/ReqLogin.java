/*
 * Request body for logging in by phone number or through a third-party account (WeChat or Weibo).
 * Its URL constants name the endpoint for each login path. Each new instance fills its device and
 * app fields from field initializers, which run before either constructor body. These read the
 * version name and code, OS release, model, client id, app label, the stored push token, the
 * network type and the channel. Building one therefore needs XltApplication's context to already
 * be available.
 */
package com.fentelin.qxkj.base.server.bean;

import android.os.Build;

import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.ChannelUtil;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.base.util.SystemUtil;

public class ReqLogin {

    /**
     * 手机号码登录
     */
    public static final String URL_LOGIN = "user.php?mod=login&cmdcode=3";

    /**
     * 其他第三方登录
     */
    public static final String URL_LOGIN_OTHER = "user.php?mod=login3&cmdcode=8";

    /**
     * 第三方登录时，账号已存在，绑定第三方登录信息
     */
    public static final String URL_LOGIN_OTHER_BIND = "user.php?mod=bind&cmdcode=10";

    /**
     * 第三方登陆时，账号不存在，直接创建用户
     */
    public static final String URL_LOGIN_OTHER_NOT_BIND = "user.php?mod=createuser&cmdcode=9";


    /**
     * Phone-number path: only username and password are set here, while mobile, yzcode and the
     * third-party fields stay at their defaults (null or 0).
     */
    public ReqLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * 1:微信，2：微博
     * 
     * @param authtype
     *            类型
     * @param openid
     *            唯一id
     * @param nickname
     *            昵称
     * @param avartarurl
     *            头像地址
     * @param access_token
     *            访问令牌
     */
    public ReqLogin(int authtype, String openid, String nickname, String avartarurl, String access_token) {
        // Third-party path: username and password stay null, and authtype is stored as given
        // without any check against the 1 or 2 values.
        this.authtype = authtype;
        this.openid = openid;
        this.nickname = nickname;
        this.avartarurl = avartarurl;
        this.access_token = access_token;
    }

    /**
     * 帐号
     */
    public String username;
    /**
     * 密码
     */
    public String password;

    /**
     * 手机号码
     */
    public String mobile;

    /**
     * 验证码
     */
    public String yzcode;

    /**
     * 1:微信，2：微博
     */
    public int authtype;

    /**
     * 第三方唯一ID
     */
    public String openid;

    /**
     * 昵称
     */
    public String nickname;

    /**
     * 头像
     */
    public String avartarurl;

    /**
     * 第三方令牌
     */
    public String access_token;

    /**
     * 应用版本号
     */
    public String appver = SystemUtil.getVersionName();

    /**
     * 应用版本编号
     */
    public int appbuildcode = SystemUtil.getVersionCode();

    /**
     * 手机系统类型
     */
    public String ostype = "android";

    /**
     * 手机系统版本
     */
    public String osver = Build.VERSION.RELEASE;

    /**
     * 手机型号
     */
    public String phonetype = Build.MODEL;

    /**
     * 应用标识
     */
    public String appid = AccountManager.clientId;

    /**
     * 应用名称
     */
    public String appname = XltApplication.getContext().getApplicationInfo().loadLabel(XltApplication.getContext().getPackageManager()).toString();

    /**
     * 推送token
     */
    public String token = Preference.getInstance().getToken(XltApplication.getContext());

    /**
     * Wi-Fi 或移动网络
     */
    public String network = NetWorkUtils.getNetworkTypeName(XltApplication.getContext());

    /**
     * 应用渠道
     */
    public String appsource = ChannelUtil.getChannel();

}
