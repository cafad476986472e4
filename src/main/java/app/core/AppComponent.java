/*
 * Hands pages their dependencies: each inject call sets a page's fields to stores taken from
 * AppServices, or gives the page new ones built from the application context.
 */
package app.core;

import android.content.Context;

import app.browser.ClosedTabsAccess;
import app.browser.ClosedTabsFragment;
import app.data.tabs.ClosedTabStore;
import app.offline.list.DataModelBinder;
import app.offline.list.OfflineCacheFragment;
import app.offline.list.OfflineCacheModel;
import app.settings.SettingsFragment2;
import web.intercept.Checker;

/**
 * Fills the injected fields of the pages from the app's stores.
 */
public class AppComponent {

    private final Context context;

    AppComponent(Context context) {
        // Keeping the application context means the component holds on to no Activity that a page
        // lives in.
        this.context = context.getApplicationContext();
    }

    /** Gives the closed-tabs panel its store. */
    public void inject(ClosedTabsFragment fragment) {
        ClosedTabsAccess.setTabRepository(fragment, new ClosedTabStore(context));
    }

    public void inject(SettingsFragment2 fragment) {
        fragment.settings = AppServices.getSettingsStore();
        fragment.bookmarkStore = AppServices.bookmarks();
        fragment.checker = new Checker();
    }

    /**
     * Each call returns a new inner component that uses this component's context.
     */
    public OfflineComponent offlineComponent() {
        return new OfflineComponent();
    }

    /** Injects the offline pages list. */
    public class OfflineComponent {
        public void inject(OfflineCacheFragment fragment) {
            DataModelBinder.bindDataModel(fragment, new OfflineCacheModel(context));
        }
    }
}
