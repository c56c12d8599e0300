package com.fentelin.qxkj.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentelin.qxkj.base.server.DaoManager;
import com.fentelin.qxkj.base.server.bean.ObjectCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheRepositoryTest {

    @Before
    public void setUp() {
        DaoManager.switchUser(RuntimeEnvironment.getApplication(), 5);
    }

    @Test
    public void savedAnswerIsReadBackForItsUrlAndParamsOnly() {
        BaseCacheRepository cache = BaseCacheRepository.getInstance();
        cache.saveCache("my.php?mod=a", "{\"page\":\"1\"}", "{\"res\":1,\"msg\":\"first\"}");
        cache.saveCache("my.php?mod=a", "{\"page\":\"1\"}", "{\"res\":1,\"msg\":\"second\"}");
        cache.saveCache("my.php?mod=a", null, "{\"res\":2}");

        assertEquals("second", cache.readCache("my.php?mod=a", "{\"page\":\"1\"}", ObjectCode.class).msg);
        assertEquals(2, cache.readCache("my.php?mod=a", null, ObjectCode.class).res);
        assertNull(cache.readCache("my.php?mod=a", "{\"page\":\"2\"}", ObjectCode.class));

        List<ObjectCode> delivered = new ArrayList<>();
        assertTrue(cache.deliverCachedResponse(null, "my.php?mod=a", null, ObjectCode.class, (data, error) -> delivered.add(data)));
        assertFalse(cache.deliverCachedResponse(null, "my.php?mod=b", null, ObjectCode.class, (data, error) -> delivered.add(data)));
        assertEquals(1, delivered.size());
    }
}
