/*
 * Tests the repository's saved answers and search history on user 5's storage. Saved answers are
 * keyed by URL together with the parameter string. Saving the same key again replaces the earlier
 * answer, null parameters form a key of their own, and other parameters read as null.
 * deliverCachedResponse calls back and returns true only when an answer is saved. Search history
 * is kept per type, newest first, one entry per text, and can be deleted by text or by type.
 */
package com.fentelin.qxkj.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentelin.qxkj.base.dao.model.SearchCacheBean;
import com.fentelin.qxkj.base.server.DaoManager;
import com.fentelin.qxkj.base.server.bean.ObjectCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassRepositoryTest {

    @Before
    public void setUp() {
        // Each test starts on user 5's storage.
        DaoManager.switchUser(RuntimeEnvironment.getApplication(), 5);
    }

    @Test
    public void savedAnswerIsReadBackForItsUrlAndParamsOnly() {
        ClassRepository cache = ClassRepository.getInstance();
        cache.saveCache("my.php?mod=a", "{\"page\":\"1\"}", "{\"res\":1,\"msg\":\"first\"}");
        // Same URL and parameters as the line above, so the read gives "second".
        cache.saveCache("my.php?mod=a", "{\"page\":\"1\"}", "{\"res\":1,\"msg\":\"second\"}");
        // Null parameters make a separate key, so this does not replace the page-1 answer.
        cache.saveCache("my.php?mod=a", null, "{\"res\":2}");

        assertEquals("second", cache.readCache("my.php?mod=a", "{\"page\":\"1\"}", ObjectCode.class).msg);
        assertEquals(2, cache.readCache("my.php?mod=a", null, ObjectCode.class).res);
        assertNull(cache.readCache("my.php?mod=a", "{\"page\":\"2\"}", ObjectCode.class));

        List<ObjectCode> delivered = new ArrayList<>();
        // The saved answer for the null key is passed to the callback. The unsaved URL below
        // returns false without calling it, leaving one delivery.
        assertTrue(cache.deliverCachedResponse(null, "my.php?mod=a", null, ObjectCode.class, (data, error) -> delivered.add(data)));
        assertFalse(cache.deliverCachedResponse(null, "my.php?mod=b", null, ObjectCode.class, (data, error) -> delivered.add(data)));
        assertEquals(1, delivered.size());
    }

    @Test
    public void searchHistoryIsKeptPerTypeNewestFirstAndDeletedByTextOrType() {
        ClassRepository repository = ClassRepository.getInstance();
        repository.saveSearchHistory(new SearchCacheBean("math", 100, SearchCacheBean.TYPE_SCHOOL_SEARCH));
        // The apostrophe checks that saving and deleting by text work with a quote in the text.
        repository.saveSearchHistory(new SearchCacheBean("it's", 200, SearchCacheBean.TYPE_SCHOOL_SEARCH));
        // Saving "math" again with 300 leaves a single "math", listed ahead of "it's" (200).
        repository.saveSearchHistory(new SearchCacheBean("math", 300, SearchCacheBean.TYPE_SCHOOL_SEARCH));
        // A shop search, which the school-type reads and deletes leave untouched.
        repository.saveSearchHistory(new SearchCacheBean("book", 50, SearchCacheBean.TYPE_SHOP_SEARCH));
        assertEquals(Arrays.asList("math", "it's"), texts(SearchCacheBean.TYPE_SCHOOL_SEARCH));

        repository.deleteSearchHistoryByText("it's");
        assertEquals(Arrays.asList("math"), texts(SearchCacheBean.TYPE_SCHOOL_SEARCH));
        repository.deleteSearchHistoryByType(SearchCacheBean.TYPE_SCHOOL_SEARCH);
        assertEquals(Arrays.asList(), texts(SearchCacheBean.TYPE_SCHOOL_SEARCH));
        assertEquals(Arrays.asList("book"), texts(SearchCacheBean.TYPE_SHOP_SEARCH));
    }

    /**
     * Turns a type's history into its texts, in the order the repository returns them.
     */
    private static List<String> texts(int type) {
        List<String> texts = new ArrayList<>();
        for (SearchCacheBean bean : ClassRepository.getInstance().getSearchHistory(type)) {
            texts.add(bean.getSearchText());
        }
        return texts;
    }
}
