/*
 * Keeps the signed-in account as static state: the server's login response and the stored
 * credentials, each cached in a static field and lazily parsed from Preference JSON. The login
 * overloads build an Authority and pass it to doLogin, which picks an endpoint and posts through
 * GsonManager. On reply, doLogin saves the response and credentials, switches DaoManager and
 * TaskManager to the user's uid and notifies the single LoginListener. restoreSession should run
 * first, because several getters read the cached response directly and return defaults until it is
 * loaded. Bind, SMS, register and password-reset calls post JSON bodies and report through a
 * ResponseCallback.
 */
package com.fentelin.qxkj.base.server;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.fentelin.qxkj.base.XltApplication;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.okhttp.callback.RawCallback;
import com.fentelin.qxkj.base.server.bean.Authority;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.server.bean.ReqLogin;
import com.fentelin.qxkj.base.server.bean.RspLogin;
import com.fentelin.qxkj.base.server.bean.UserInfo;
import com.fentelin.qxkj.base.server.network.TaskManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.base.util.XLTToast;

import okhttp3.Call;

public class AccountManager {
    public static final int INVALID_VALUE = -1;
    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    /**
     * resetPassword compares its mode argument against these; only MODE_ONE changes behavior
     * there.
     */
    private static final int MODE_ONE = ONE_VALUE;
    private static final int MODE_TWO = 2;

    public interface LoginListener {
        void onLogin();

        void onLogout();
    }

    /**
     * Null means not yet read from Preference; getRspLogin refills it, while several getters below
     * read the field directly and fall back to defaults while it is null.
     */
    public static RspLogin rspLogin = null;
    /**
     * Filled by getAuthority from Preference, or set to Authority.EMPTY when nothing parses.
     */
    private static Authority authority = null;
    public static String clientId = "1001";
    public static String wechatAppId = "YOUR_WECHAT_APP_ID"; // 微信应用appid
    public static String wechatAppSecret = "YOUR_WECHAT_APP_SECRET"; // 微信应用密钥
    public static String qqAppId = "YOUR_QQ_APP_ID"; // 腾讯应用appid
    public static String qqAppKey = "YOUR_QQ_APP_KEY"; // 腾讯应用密钥
    public static String platformId = "560";
    /**
     * restoreSession loads this from the "mNeedLogIn" preference, which doLogin writes before each
     * request.
     */
    public static boolean needLogin = true;
    /**
     * While set, isLoginRequired returns true whatever the other checks say.
     */
    public static boolean authInvalid = false;
    public static boolean forceLogin = false;
    /**
     * Only one listener is held; setLoginListener replaces any previous one.
     */
    private static LoginListener loginListener;

    /**
     * Order matters: getRspLogin fills the cache so getUserInfo2 sees the stored member; with
     * nothing stored, switchUser gets the uid of UserInfo.EMPTY.
     */
    public static void restoreSession() {
        getRspLogin();
        getAuthority();
        needLogin = Preference.getInstance().isNeedGuide(
                "mNeedLogIn", false);
        authInvalid = !getAuthority().isLegal();
        DaoManager.switchUser(XltApplication.getContext(),getUserInfo2().uid);
        TaskManager.switchUser(getUserInfo2().uid);
    }

    public static boolean isNeedLogin() {
        return needLogin;
    }

    /**
     * Any one of these forces login: an invalidated session, a uid of 0 or less, illegal
     * credentials, or user info failing its own check.
     */
    public static boolean isLoginRequired() {
        return authInvalid || getUserInfo2().uid <= 0 || !getAuthority().isLegal() || !getUserInfo2().checkUserInfo();
    }

    /**
     * True only for third-party accounts (authtype not 0) whose login response reports isbind as
     * 0.
     */
    public static boolean isBindRequired() {
        return getAuthority().authtype != 0 && getRspLogin() != null && getRspLogin().getUserInfo().isbind == 0;
    }

    public static void setAuthInvalid(boolean invalid) {
        authInvalid = invalid;
    }

    /**
     * needLogin is always set; when invalid is true, the cached and stored response are dropped
     * and GsonManager is reset before the listener hears onLogout.
     */
    public static void updateLoginState(boolean invalid) {
        needLogin = true;
        authInvalid = invalid;
        if (invalid) {
            clearRspLogin();
            GsonManager.getInstance().reset();
        }
        if (loginListener != null) {
            loginListener.onLogout();
        }
    }

    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public static void login(String username, String passwordEn, ResponseCallback<RspLogin> callback) {
        doLogin(false, false, new Authority(username, passwordEn), callback);
    }

    /**
     * doLogin accepts only authType 1 or 2 on this path and returns for any other value without
     * invoking the callback.
     */
    public static void login(int authType, String openid, String nickname,
                             String avartarurl, String access_token, ResponseCallback<RspLogin> callback) {
        doLogin(false, false, new Authority(authType, openid, nickname, avartarurl, access_token), callback);
    }

    /**
     * With logout true, a fatal error code logs the user out and the callback is not invoked.
     */
    public static void login(boolean logout, ResponseCallback<RspLogin> callback) {
        doLogin(logout, false, getAuthority(), callback);
    }

    /**
     * This edits the cached Authority in place; if its authtype is 0, doLogin ignores the bind
     * flag and sends a plain login.
     */
    public static void loginWithMobile(String mobile, String yzcode, ResponseCallback<RspLogin> callback) {
        Authority authority = getAuthority();
        authority.mobile = mobile;
        authority.yzcode = yzcode;
        doLogin(false, true, authority, callback);
    }

    /**
     * 取消微信或QQ的授权绑定
     */
    public static void cancelBind(final int authType, final ResponseCallback<String> callback) {
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("authtype", authType);

        // On success the local wxbind (authType 1) or qqbind (authType 2) flag is cleared and
        // saved; a null payload reaches the caller as an empty string.
        DataCallback<Object> rawCallback = new DataCallback<Object>() {

            @Override
            public void onResponse(Object data, ApiError error) {
                if (error == null) {
                    if (authType == 1) {
                        rspLogin.getUserInfo().wxbind = 0;
                    } else if (authType == 2) {
                        rspLogin.getUserInfo().qqbind = 0;
                    }
                    saveRspLogin(rspLogin);
                }
                if (callback != null) {
                    if (data == null) {
                        callback.onResponse("", error);
                    } else {
                        callback.onResponse(data.toString(), error);
                    }
                }
            }
        };
        GsonManager.getInstance().post("user.php?mod=cancelbind&cmdcode=17", Object.class, rawCallback,
                reqBody.toString());
    }

    /**
     * 修改绑定手机
     */
    public static void modifyBindMobile(String mobile, String yzcode, final ResponseCallback<ObjectCode> callback) {
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("mobile", mobile);
        reqBody.addProperty("yzm", yzcode);

        // The server's ObjectCode is passed through unchanged and nothing local is updated.
        DataCallback rawCallback = new DataCallback() {

            @Override
            public void onResponse(Object data, ApiError error) {
                handleResponse((ObjectCode) data, error);
            }

            public void handleResponse(ObjectCode data, ApiError error) {
                if (callback != null) {
                    if (data == null) {
                        callback.onResponse(data, error);
                    } else {
                        callback.onResponse(data, error);
                    }
                }
            }
        };
        GsonManager.getInstance().post("user.php?mod=modbind&cmdcode=16", ObjectCode.class, rawCallback,
                reqBody.toString());
    }

    public static void bindWechat(String params, final ResponseCallback<String> callback) {

        // params is posted as the raw body; on success wxbind becomes 1 and the response is saved
        // again.
        DataCallback<Object> rawCallback = new DataCallback<Object>() {

            @Override
            public void onResponse(Object data, ApiError error) {
                if (error == null) {
                    rspLogin.getUserInfo().wxbind = 1;
                    saveRspLogin(rspLogin);
                }
                if (callback != null) {
                    if (data == null) {
                        callback.onResponse("", error);
                    } else {
                        callback.onResponse(data.toString(), error);
                    }
                }
            }
        };
        GsonManager.getInstance().post("user.php?mod=bind&cmdcode=10", Object.class, rawCallback,
                params);
    }

    public static void bindQq(String params, final ResponseCallback<String> callback) {

        // Same endpoint as bindWechat; success sets qqbind instead of wxbind.
        DataCallback<Object> rawCallback = new DataCallback<Object>() {

            @Override
            public void onResponse(Object data, ApiError error) {
                if (error == null) {
                    rspLogin.getUserInfo().qqbind = 1;
                    saveRspLogin(rspLogin);
                }
                if (callback != null) {
                    if (data == null) {
                        callback.onResponse("", error);
                    } else {
                        callback.onResponse(data.toString(), error);
                    }
                }
            }
        };
        GsonManager.getInstance().post("user.php?mod=bind&cmdcode=10", Object.class, rawCallback,
                params);
    }

    /**
     * Endpoint choice: authtype 0 always uses login; authtype 1 or 2 without bind uses login3;
     * with bind, an empty mobile uses createuser and a present one uses bind with mobile and
     * yzcode; anything else returns with no request and no callback.
     */
    private static void doLogin(final boolean logoutOnFatal, boolean bind,
                                final Authority authority, final ResponseCallback<RspLogin> callback) {
        String url = "";
        // This local holds the request body and shadows the static rspLogin only inside doLogin.
        ReqLogin rspLogin = null;
        if (authority.authtype == 0) {
            rspLogin = new ReqLogin(authority.username, authority.passwordEn);
            url = "user.php?mod=login&cmdcode=3";
        } else {
            if (!bind && (authority.authtype == 2 || authority.authtype == 1)) {
                rspLogin = new ReqLogin(authority.authtype, authority.openid, authority.nickname, authority.avartarurl, authority.access_token);
                url = "user.php?mod=login3&cmdcode=8";
            } else if (bind) {
                rspLogin = new ReqLogin(authority.authtype, authority.openid, authority.nickname, authority.avartarurl, authority.access_token);
                if (TextUtils.isEmpty(authority.mobile)) {
                    url = "user.php?mod=createuser&cmdcode=9";
                } else {
                    rspLogin.mobile = authority.mobile;
                    rspLogin.yzcode = authority.yzcode;
                    url = "user.php?mod=bind&cmdcode=10";
                }
            } else {
                return;
            }
        }

        // Written before the request is sent, so it is set even when the call fails.
        Preference.getInstance().setGuideDone("mNeedLogIn", true);
        DataCallback<RspLogin> rawCallback = new DataCallback<RspLogin>() {

            @Override
            public void onResponse(RspLogin data, ApiError error) {
                handleLogin(data, error);
            }

            public void handleLogin(RspLogin data, ApiError error) {
                // Both outcomes start by setting needLogin and clearing authInvalid; a fatal
                // logout below sets authInvalid again.
                needLogin = true;
                authInvalid = false; // 认证信息有效
                if (error == null) {
                    // saveRspLogin reloads the cache, so getUserInfo2 below already returns the
                    // new uid.
                    saveRspLogin(data);
                    saveAuthority(authority);
                    // 登录完成后设置当前用户的Dao对象
                    DaoManager.switchUser(XltApplication.getContext(),getUserInfo2().uid);
                    TaskManager.switchUser(getUserInfo2().uid);
                    // 登录成功就预加载电商页面的首页数据
                    AccountManager.prefetchEcPage();

                    if (loginListener != null) {
                        loginListener.onLogin();
                    }
                    if (callback != null) {
                        callback.onResponse(data, error);
                    }
                } else {
                    if (error != null) {
                        int code = error.getErrorCode();
                        // Codes 501, 502 and 503 show the message as a toast and then continue to
                        // the shared failure handling below.
                        if (code == 501 || code == 502 || code == 503) {
                            XLTToast.makeText(XltApplication.getContext(), error.getErrorMessage()).show();
                        } else if (RspLogin.isFatal(code)) {
                            // Only a fatal code with logoutOnFatal stops here: a toast, then
                            // invalidation and onLogout, and the caller's callback is skipped.
                            if (logoutOnFatal) {
                                XLTToast.makeText(XltApplication.getContext(), error.getErrorMessage()).show();
                                updateLoginState(true);
                                return;
                            }
                        }
                    }
                    // On failure the cached or stored response is reused, so DaoManager and
                    // TaskManager stay on the last saved user; onLogin still fires and the error
                    // goes to the callback.
                    getRspLogin();
                    // 登录完成后设置当前用户的Dao对象
                    DaoManager.switchUser(XltApplication.getContext(),getUserInfo2().uid);
                    TaskManager.switchUser(getUserInfo2().uid);
                    if (loginListener != null) {
                        loginListener.onLogin();
                    }
                    if (callback != null) {
                        callback.onResponse(data, error);
                    }
                }
            }
        };
        // The request object is serialized with GsonManager's shared Gson before posting.
        GsonManager.getInstance().post(url, RspLogin.class, rawCallback,
                GsonManager.getInstance().getGson().toJson(rspLogin));
    }

    /**
     * 预加载电商频道的进入页面。
     */
    public static void prefetchEcPage() {
        // The page is fetched only to warm it up; the handlers ignore both the body and any error.
        String url = AccountManager.getRspLogin().ec_url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        GsonManager.getInstance().get(url, new RawCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object data, int id) {
                handleResponse((String) data, id);
            }

            public void handleResponse(String data, int id) {

            }
        });
    }

    public static void sendSmsCode(String mobile, int isbind, final ResponseCallback<ObjectCode> callback) {
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("mobile", mobile);
        // A negative isbind, such as INVALID_VALUE, leaves the field out of the request.
        if (isbind > -1) {
            reqBody.addProperty("isbind", isbind);
        }

        DataCallback rawCallback = new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode data, ApiError error) {
                handleResponse(data, error);
            }

            public void handleResponse(ObjectCode data, ApiError error) {
                callback.onResponse(data, error);
            }
        };
        GsonManager.getInstance().post("user.php?mod=smsyzcode&cmdcode=6", ObjectCode.class, rawCallback,
                reqBody.toString());
    }

    public static void register(final String username, final String password, String yzcode,
                                final ResponseCallback<ObjectCode> callback) {
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("username", username);
        reqBody.addProperty("password", password);
        reqBody.addProperty("yzcode", yzcode);

        DataCallback rawCallback = new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode data, ApiError error) {
                handleResponse(data, error);
            }

            // On success the credentials are saved so login(boolean, ...) can reuse them; callback
            // is called on both outcomes without a null check.
            public void handleResponse(ObjectCode data, ApiError error) {
                if (error == null) {
                    AccountManager.setAuthInvalid(false);
                    AccountManager.saveAuthority(new Authority(username, password));
                }
                callback.onResponse(data, error);
            }
        };
        GsonManager.getInstance().post("user.php?mod=register&cmdcode=1", ObjectCode.class, rawCallback,
                reqBody.toString());
    }

    public static void resetPassword(final String username, final String newPassword, String yzcode, final int mode,
                                     final ResponseCallback<ObjectCode> callback) {
        JsonObject reqBody = new JsonObject();
        // The username goes in the mobile field, and the new password is sent in both newpassword
        // and newpassword2.
        reqBody.addProperty("mobile", username);
        reqBody.addProperty("newpassword", newPassword);
        reqBody.addProperty("newpassword2", newPassword);
        reqBody.addProperty("yzcode", yzcode);

        DataCallback rawCallback = new DataCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode data, ApiError error) {
                handleResponse(data, error);
            }

            public void handleResponse(ObjectCode data, ApiError error) {
                // On success the new credentials are saved for every mode, but authInvalid is
                // cleared only for MODE_ONE.
                if (error == null) {
                    if (mode == MODE_ONE) {
                        AccountManager.setAuthInvalid(false);
                    }
                    AccountManager.saveAuthority(new Authority(username, newPassword));
                }
                callback.onResponse(data, error);
            }
        };
        GsonManager.getInstance().post("user.php?mod=changepass_yzcode&cmdcode=7", ObjectCode.class, rawCallback,
                reqBody.toString());
    }

    /**
     * A null cache triggers a parse of the stored JSON; Gson yields null for a null or empty
     * string, so callers can get null here.
     */
    public static RspLogin getRspLogin() {
        if (rspLogin == null) {
            rspLogin = GsonManager.getInstance().getGson().fromJson(
                    Preference.getInstance().getRspLoginString(), RspLogin.class);
        }
        return rspLogin;
    }

    /**
     * Unlike getUserInfo2's callers in restoreSession, this reads the cached field without loading
     * it and yields 0 until something loads it.
     */
    public static int getGroupKey() {
        if (rspLogin == null || rspLogin.member == null) {
            return ZERO_VALUE;
        }
        return rspLogin.member.groupkey;
    }

    public static String getQnToken() {
        if (rspLogin == null || rspLogin.qntoken == null) {
            return "";
        }
        return rspLogin.qntoken;
    }

    public static String getQnDns() {
        if (rspLogin == null || rspLogin.qndns == null) {
            return "";
        }
        return rspLogin.qndns;
    }

    public static String getAccessToken() {
        if (rspLogin == null || rspLogin.access_token == null) {
            return "";
        }
        return rspLogin.access_token;
    }


    /**
     * Never returns null: UserInfo.EMPTY is returned when no response or member is cached.
     */
    public static UserInfo getUserInfo2() {
        if (rspLogin == null || rspLogin.member == null) {
            return UserInfo.EMPTY;
        }
        return rspLogin.member;
    }

    /**
     * Parsed credentials get setPlaint before caching; with nothing stored, the shared
     * Authority.EMPTY is cached and returned on later calls.
     */
    public static Authority getAuthority() {
        if (authority == null) {
            authority = GsonManager.getInstance().getGson().fromJson(
                    Preference.getInstance().getAuthorityString(), Authority.class);
            if (authority == null) {
                authority = Authority.EMPTY;
            } else {
                authority.setPlaint();
            }
        }
        return authority;
    }


    /**
     * The JSON is written, then the cache is cleared and re-read, so the cached object is a parsed
     * copy of what was stored rather than rsp itself.
     */
    public static void saveRspLogin(RspLogin rsp) {
        Preference.getInstance().saveRspLoginString(
                GsonManager.getInstance().getGson().toJson(rsp).toString());
        rspLogin = null;
        getRspLogin();
    }

    /**
     * The password is blanked only while serializing, so this write leaves it out of storage while
     * the in-memory object keeps it.
     */
    public static void saveAuthority(Authority newAuthority) {
        authority = newAuthority;
        String password = authority.password;
        authority.password = "";
        Preference.getInstance().saveAuthorityString(
                GsonManager.getInstance().getGson().toJson(authority).toString());
        authority.password = password;
    }

    /**
     * Unlike saveAuthority, this serializes the credentials with the password included.
     */
    public static void saveAuthorityPassword(String password) {
        if (authority != null) {
            authority.password = password;
        }
        Preference.getInstance().saveAuthorityString(
                GsonManager.getInstance().getGson().toJson(authority).toString());
    }

    /**
     * Only the response is cleared; the stored credentials remain for a later login(boolean, ...).
     */
    public static void clearRspLogin() {
        Preference.getInstance().removeRspLoginString();
        rspLogin = null;
    }

    /**
     * Returns 0 when no member is cached, even if the response itself is loaded.
     */
    public static int getOpenStatistics() {
        if (rspLogin == null || rspLogin.member == null) {
            return 0;
        }
        return rspLogin.open_statistics;
    }
}
