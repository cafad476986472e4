package app.core.data.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import app.core.AppServices;

@RunWith(RobolectricTestRunner.class)
public class SiteRepositoryTest {

    /** The app database outlives a test here, so the test's sites have a host of their own. */
    private final String host = "q" + System.nanoTime() + ".example";
    private SiteRepository sites;

    @Before
    public void open() {
        AppServices.init(RuntimeEnvironment.getApplication());
        sites = AppServices.getSiteRepository();
    }

    private static List<String> names(List<SiteItem> items) {
        return items.stream().map(SiteItem::getName).sorted().collect(Collectors.toList());
    }

    @Test
    public void queryMatchesHostOrUserNameButNeverThePassword() {
        sites.save(new SiteItem(null, host, "ann", "secret-" + host));
        sites.save(new SiteItem(null, "other." + host, "Bob", "x"));
        assertEquals(List.of("Bob", "ann"), names(sites.findByQuery(host)));
        assertEquals(List.of("Bob"), names(sites.findByQuery("bob").stream()
                .filter(s -> s.getGroup().endsWith(host)).collect(Collectors.toList())));
        assertTrue(sites.findByQuery("secret-" + host).isEmpty());
    }

    @Test
    public void aPageFindsTheSitesOfItsHostWwwAsideButNotOfASubdomain() {
        sites.saveLogin("https://" + host + "/a", "ann", "1");
        sites.save(new SiteItem(null, "login." + host, "sub", "2"));
        assertEquals(List.of("ann"), names(sites.findByUrl("https://www." + host + "/login?x=1")));
        assertEquals(host, sites.findByUrl("http://" + host).get(0).getGroup());
    }

    @Test
    public void aLoginForAKnownUserUpdatesItsPasswordAndAnotherUserIsAdded() {
        String id = sites.saveLogin("https://" + host + "/", "ann", "old");
        assertEquals(id, sites.saveLogin("https://www." + host + "/login", "ann", "new"));
        assertEquals("new", sites.getWithCredentials(id).getSecret());
        sites.saveLogin("https://" + host + "/", "bob", "pw");
        assertEquals(List.of("ann", "bob"), names(sites.findByUrl("https://" + host)));
        assertTrue(sites.delete(id));
        assertFalse(sites.delete(id));
        assertFalse(sites.isEmpty());
    }
}
