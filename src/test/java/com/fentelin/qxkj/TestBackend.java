package com.fentelin.qxkj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.QiniuUploadHandler;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts a fresh backend stand-in for a test on a free port of this machine, points the app (and its Qiniu uploads)
 * at it, and waits for HTTP answers, which arrive on the main looper.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static BackendServer start() {
        stop();
        try {
            server = BackendServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.HOST_URL = server.hostUrl();
        AppConfig.WECHAT_API_URL = server.wechatUrl();
        AppConfig.SHOP_URL = server.shopUrl();
        QiniuUploadHandler.upHost = server.baseUrl().substring("http://".length()) + "qiniu/upload";
        // a fresh backend knows no session: drop the cookies an earlier one set
        GsonManager.getInstance().reset();
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Idles the main looper until the condition holds; fails after thirty seconds (a full run is slow). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
