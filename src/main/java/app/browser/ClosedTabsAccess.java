/*
 * Assigns a ClosedTabStore directly to a fragment's tabRepository field.
 */
package app.browser;

import app.data.tabs.ClosedTabStore;

public final class ClosedTabsAccess {
    public static void setTabRepository(ClosedTabsFragment fragment, ClosedTabStore repo) {
        fragment.tabRepository = repo;
    }
}
