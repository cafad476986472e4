package app.data.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClosedTabStoreTest {
    private ClosedTabStore store;

    @Before
    public void open() {
        store = new ClosedTabStore(RuntimeEnvironment.getApplication());
        store.clear();
    }

    @Test
    public void listsAreNewestFirstAndChangeable() throws Exception {
        store.add("https://a.test/", "First");
        Thread.sleep(5);
        ClosedTab second = store.add("https://b.test/", "Second");
        List<ClosedTab> all = store.getAll();
        assertEquals(second.getId(), all.get(0).getId());
        all.clear();
        assertEquals(2, store.getAll().size());
    }

    @Test
    public void searchMatchesTitleOrAddressLiterallyUpToTheLimit() {
        store.add("https://shop.test/100%25", "Sale 100%");
        store.add("https://news.test/", "Daily_news");
        store.add("https://dailyxnews.test/", "Other");
        assertEquals(1, store.search("%", 10).size());
        assertEquals("Daily_news", store.search("daily_", 10).get(0).getTitle());
        assertEquals(1, store.search("daily_", 10).size());
        assertEquals(2, store.search("news", 10).size());
        assertEquals(1, store.search("news", 1).size());
        assertTrue(store.search("nothing", 10).isEmpty());
    }

    @Test
    public void removeSaysWhetherSomethingWentAway() {
        ClosedTab tab = store.add("https://a.test/", null);
        assertTrue(store.remove(tab.getId()));
        assertFalse(store.remove(tab.getId()));
        assertNull(store.get(tab.getId()));
    }
}
