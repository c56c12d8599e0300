package com.fentelin.qxkj.base.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.okhttp.callback.FileCallback;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.bean.ObjectCode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import backend.BackendServer;
import backend.Store;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class GsonManagerTest {

    private BackendServer backend;
    /**
     * Holds the data and the error from the latest callback. It is cleared before each call so the
     * wait only sees the new answer.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() {
        backend = TestBackend.start();
        GsonManager.getInstance().init();
        // Echoes the body's "name" back as "msg".
        backend.route("xt/t.php?mod=echo", call -> Collections.singletonMap("msg", call.need("name")));
        // Fails with code 101 and a message, which the test expects to reach the caller as an
        // ApiError.
        backend.route("lsgsc/t.php?mod=fail", call -> {
            throw new BackendServer.ApiException(101, "密码错误");
        });
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Sends the request through requestShop or post. Both report (data, error), and the method
     * returns only once one of them is set.
     */
    private <T> void call(String path, Class<T> clazz, String body, boolean shop) {
        result[0] = result[1] = null;
        if (shop) {
            GsonManager.getInstance().requestShop(path, clazz, (data, error) -> {
                result[0] = data;
                result[1] = error;
            }, body);
        } else {
            GsonManager.getInstance().post(path, clazz, (data, error) -> {
                result[0] = data;
                result[1] = error;
            }, body);
        }
        TestBackend.waitFor(() -> result[0] != null || result[1] != null);
    }

    @Test
    public void dataIsParsedIntoTheCallersClass() throws Exception {
        // The same echo answer is parsed into a bean here and into a JSONObject below, depending
        // on the class passed in.
        call("t.php?mod=echo&cmdcode=1", ObjectCode.class, "{\"name\":\"a\"}", false);
        assertEquals("a", ((ObjectCode) result[0]).msg);
        assertNull(result[1]);

        call("t.php?mod=echo", JSONObject.class, "{\"name\":\"b\"}", false);
        assertEquals("b", ((JSONObject) result[0]).getString("msg"));
    }

    @Test
    public void errorAnswersAndFailedCallsReachTheCallerAsApiError() {
        call("t.php?mod=fail", ObjectCode.class, "", true);
        assertNull(result[0]);
        assertEquals(101, ((ApiError) result[1]).getErrorCode());
        assertEquals("密码错误", ((ApiError) result[1]).getErrorMessage());

        // With the backend stopped, the connection fails, and this is reported as ApiError 502.
        TestBackend.stop();
        call("t.php?mod=echo", ObjectCode.class, "{\"name\":\"a\"}", false);
        assertNull(result[0]);
        assertEquals(502, ((ApiError) result[1]).getErrorCode());
    }

    @Test
    public void theSessionCookieIsSentBackUntilReset() {
        // Login starts a session for a user named from the body, and "me" answers with the session
        // user's name.
        backend.route("xt/t.php?mod=login", call -> {
            Store.User user = new Store.User();
            user.username = call.need("name");
            call.startSession(user);
            return "";
        });
        backend.route("xt/t.php?mod=me", call -> Collections.singletonMap("msg", call.user().username));

        call("t.php?mod=login", Object.class, "{\"name\":\"lily\"}", false);
        call("t.php?mod=me", ObjectCode.class, "", false);
        assertEquals("lily", ((ObjectCode) result[0]).msg);

        // reset drops the cookies, so the next "me" call carries no session and the backend
        // answers 501.
        GsonManager.getInstance().reset();
        call("t.php?mod=me", ObjectCode.class, "", false);
        assertEquals(501, ((ApiError) result[1]).getErrorCode());
    }

    @Test
    public void downloadSavesTheFileAndReportsProgress() throws Exception {
        // 10000 bytes with a non-zero last byte, so a truncated file fails the byte comparison.
        final byte[] pdf = new byte[10000];
        pdf[9999] = 7;
        backend.route("files/a.pdf", call -> new BackendServer.Raw(pdf, "application/pdf"));
        final float[] progress = new float[1];
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/doc";

        GsonManager.getInstance().download(backend.baseUrl() + "files/a.pdf", new FileCallback(dir, "a.pdf") {
            @Override
            public void onResponse(Object response, int id) {
                result[0] = response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                result[1] = e;
            }

            @Override
            public void inProgress(float p, long total, int id) {
                progress[0] = p;
            }
        }, null);
        TestBackend.waitFor(() -> result[0] != null || result[1] != null);

        assertArrayEquals(pdf, Files.readAllBytes(((File) result[0]).toPath()));
        // The last progress report must be 1, meaning the whole file arrived.
        assertEquals(1f, progress[0], 0f);
    }
}
