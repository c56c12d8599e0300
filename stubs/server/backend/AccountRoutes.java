/*
 * Fills a BackendServer with route handlers that read request fields through the call (need, str,
 * num) and answer with maps or JSON objects, or throw ApiException with a numeric code and a
 * Chinese message. The account handlers hold the shared Store's lock across each check and update,
 * so a user lookup, a code check and a new user stay consistent; checkCode removes a matching SMS
 * code, so each code works once. Each successful login path ends in login(), which starts the
 * session and builds the member answer. The WeChat routes instead return raw JSON bytes, and the
 * home ad is stored while routes are registered, before any request.
 */
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Account paths of the backend stand-in: register, login (password and third-party), SMS code, password reset,
 * bind and cancel-bind; the ads of each position (Store.ads; a home ad is there from the start) and the home ad's
 * picture; and WeChat's sign-in service under wx/ (code to token and openid, then the account's profile). No SMS goes
 * out: a code "sent" is kept in Store.smsCodes, where a test reads it.
 */
class AccountRoutes {

    private static final Random RANDOM = new Random();

    static void register(BackendServer backend) {
        Store store = backend.store;
        backend.route("xt/user.php?mod=smsyzcode", call -> {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            synchronized (store) {
                store.smsCodes.put(call.need("mobile"), code);
            }
            return result("验证码已发送");
        });
        backend.route("xt/user.php?mod=register", call -> {
            synchronized (store) {
                String mobile = call.need("username");
                checkCode(store, mobile, call.str("yzcode"));
                if (store.usersByName.containsKey(mobile)) {
                    throw new BackendServer.ApiException(103, "该手机号已注册");
                }
                Store.User user = newUser(store, mobile);
                user.password = call.need("password");
                user.phone_bind = 1;
                return result("注册成功");
            }
        });
        backend.route("xt/user.php?mod=login", call -> {
            synchronized (store) {
                Store.User user = store.usersByName.get(call.need("username"));
                if (user == null) {
                    throw new BackendServer.ApiException(102, "用户不存在");
                }
                if (!user.password.equals(call.str("password"))) {
                    throw new BackendServer.ApiException(101, "密码错误");
                }
                return login(call, user);
            }
        });
        backend.route("xt/user.php?mod=changepass_yzcode", call -> {
            synchronized (store) {
                String mobile = call.need("mobile");
                checkCode(store, mobile, call.str("yzcode"));
                Store.User user = store.usersByName.get(mobile);
                if (user == null) {
                    throw new BackendServer.ApiException(102, "用户不存在");
                }
                String password = call.need("newpassword");
                if (!password.equals(call.str("newpassword2"))) {
                    throw new BackendServer.ApiException(104, "两次密码不一致");
                }
                user.password = password;
                return result("密码已修改");
            }
        });
        // Third-party login: a known openid logs its user in; an unknown one answers a member with isbind 0, and
        // the app then binds it to a mobile (bind) or makes a user for it (createuser).
        backend.route("xt/user.php?mod=login3", call -> {
            synchronized (store) {
                Store.User user = byOpenid(store, call);
                if (user == null) {
                    JsonObject rsp = new JsonObject();
                    JsonObject member = new JsonObject();
                    member.addProperty("isbind", 0);
                    member.addProperty("realname", call.str("nickname"));
                    rsp.add("member", member);
                    return rsp;
                }
                return login(call, user);
            }
        });
        backend.route("xt/user.php?mod=createuser", call -> {
            synchronized (store) {
                Store.User user = byOpenid(store, call);
                if (user == null) {
                    user = newUser(store, call.need("authtype") + ":" + call.need("openid"));
                    user.realname = call.str("nickname");
                    link(user, call);
                }
                return login(call, user);
            }
        });
        // With a code: the login flow binds the openid to the mobile's user (made when new). Without: a logged-in
        // user binds WeChat or QQ to the account.
        backend.route("xt/user.php?mod=bind", call -> {
            synchronized (store) {
                Store.User user;
                if (call.str("yzcode") != null) {
                    String mobile = call.need("mobile");
                    checkCode(store, mobile, call.str("yzcode"));
                    user = store.usersByName.get(mobile);
                    if (user == null) {
                        user = newUser(store, mobile);
                        user.realname = call.str("nickname");
                        user.phone_bind = 1;
                    }
                } else {
                    user = call.user();
                }
                link(user, call);
                return login(call, user);
            }
        });
        backend.route("xt/user.php?mod=modbind", call -> {
            synchronized (store) {
                Store.User user = call.user();
                String mobile = call.need("mobile");
                checkCode(store, mobile, call.str("yzm"));
                if (store.usersByName.containsKey(mobile)) {
                    throw new BackendServer.ApiException(103, "该手机号已注册");
                }
                store.usersByName.remove(user.username);
                user.username = mobile;
                user.phone_bind = 1;
                store.usersByName.put(mobile, user);
                return result("绑定成功");
            }
        });
        backend.route("xt/user.php?mod=cancelbind", call -> {
            synchronized (store) {
                Store.User user = call.user();
                if (call.num("authtype", 0) == 1) {
                    user.wxbind = 0;
                    user.wxOpenid = null;
                } else if (call.num("authtype", 0) == 2) {
                    user.qqbind = 0;
                    user.qqOpenid = null;
                }
                return result("已解除绑定");
            }
        });
        store.addAd(1, backend.hostUrl() + "ad/home.png");
        backend.route("xt/user.php?mod=ad", call -> {
            List<Store.Ad> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Ad ad : store.ads) {
                    if (ad.advPosition == call.num("advPosition", 0)) {
                        list.add(ad);
                    }
                }
            }
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("list", list);
            return rsp;
        });
        backend.route("xt/ad/home.png", call -> new BackendServer.Raw(png(Color.ORANGE), "image/png"));
        wechat(backend);
    }

    /**
     * WeChat's sign-in service, computed from what it is given: the code signs in the WeChat account "o_" + code,
     * whose token carries the app id, secret and code; its profile is named after the code. Plain JSON answers, with
     * {errcode, errmsg} on an error, as WeChat gives them.
     */
    private static void wechat(BackendServer backend) {
        backend.route("wx/sns/oauth2/access_token", call -> {
            String appid = call.str("appid");
            String secret = call.str("secret");
            String code = call.str("code");
            // Unlike WeChat, which rejects an unknown, expired or already used code and checks the
            // app id and secret, any non-null appid, secret and code pass here, and the same code
            // always gives the same openid and the same token.
            if (appid == null || secret == null || code == null || !"authorization_code".equals(call.str("grant_type"))) {
                return wechatAnswer(errcode(40029, "invalid code"));
            }
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("access_token", Base64.getUrlEncoder().encodeToString(
                    (appid + "\n" + secret + "\n" + code).getBytes(StandardCharsets.UTF_8)));
            token.put("expires_in", 7200);
            token.put("openid", "o_" + code);
            token.put("scope", "snsapi_userinfo");
            return wechatAnswer(token);
        });
        backend.route("wx/sns/userinfo", call -> {
            String[] token;
            try {
                token = new String(Base64.getUrlDecoder().decode(call.need("access_token")), StandardCharsets.UTF_8).split("\n");
            } catch (IllegalArgumentException e) {
                token = new String[0];
            }
            if (token.length != 3 || !("o_" + token[2]).equals(call.str("openid"))) {
                return wechatAnswer(errcode(40001, "invalid credential, access_token is invalid or not latest"));
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("openid", "o_" + token[2]);
            user.put("nickname", "微信用户" + token[2]);
            user.put("headimgurl", backend.wechatUrl() + "headimg?openid=o_" + token[2]);
            return wechatAnswer(user);
        });
        // Where WeChat links to the user's real head picture, this serves a 64 by 32 PNG of one
        // colour taken from the openid's hash code, so the same openid always gets the same
        // colour.
        backend.route("wx/headimg", call -> new BackendServer.Raw(png(new Color(call.need("openid").hashCode())), "image/png"));
    }

    private static Map<String, Object> errcode(int errcode, String errmsg) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errcode", errcode);
        error.put("errmsg", errmsg);
        return error;
    }

    private static BackendServer.Raw wechatAnswer(Map<String, Object> answer) {
        return new BackendServer.Raw(BackendServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    private static Store.User newUser(Store store, String username) {
        Store.User user = new Store.User();
        user.uid = store.nextId();
        user.username = username;
        user.password = "";
        store.usersByName.put(username, user);
        return user;
    }

    private static void checkCode(Store store, String mobile, String code) throws BackendServer.ApiException {
        if (code == null || !code.equals(store.smsCodes.get(mobile))) {
            throw new BackendServer.ApiException(105, "验证码错误");
        }
        store.smsCodes.remove(mobile);
    }

    private static Store.User byOpenid(Store store, BackendServer.Call call) throws BackendServer.ApiException {
        long type = call.num("authtype", 0);
        String openid = call.need("openid");
        for (Store.User user : store.usersByName.values()) {
            if (openid.equals(type == 1 ? user.wxOpenid : type == 2 ? user.qqOpenid : null)) {
                return user;
            }
        }
        return null;
    }

    private static void link(Store.User user, BackendServer.Call call) throws BackendServer.ApiException {
        if (call.num("authtype", 0) == 1) {
            user.wxOpenid = call.need("openid");
            user.wxbind = 1;
        } else {
            user.qqOpenid = call.need("openid");
            user.qqbind = 1;
        }
    }

    /** Starts the session and answers RspLogin: the member is the stored user (without its password). */
    private static JsonObject login(BackendServer.Call call, Store.User user) {
        call.startSession(user);
        JsonObject member = BackendServer.GSON.toJsonTree(user).getAsJsonObject();
        member.remove("password");
        member.addProperty("isbind", 1);
        member.add("attentionType", BackendServer.GSON.toJsonTree(call.backend.store.attentionTypes.apply(user)));
        JsonObject rsp = new JsonObject();
        rsp.add("member", member);
        rsp.addProperty("access_token", UUID.randomUUID().toString());
        // the download domain of uploaded files: the app builds http://<qndns>/<key>
        rsp.addProperty("qndns", call.backend.baseUrl().substring("http://".length()) + "qiniu");
        // an upload token in Qiniu's shape (key:sign:policy), which the Qiniu SDK checks before it uploads
        rsp.addProperty("qntoken", "standin:" + user.uid + ":" + Base64.getUrlEncoder().encodeToString(
                "{\"scope\":\"app\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8)));
        return rsp;
    }

    /** The ObjectCode answer of the account paths. */
    private static Map<String, Object> result(String msg) {
        Map<String, Object> rsp = new LinkedHashMap<>();
        rsp.put("res", 1);
        rsp.put("msg", msg);
        return rsp;
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
