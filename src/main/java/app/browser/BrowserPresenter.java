package app.browser;

import app.bookmarks.store.BookmarkStore;
import app.data.analytics.AnalyticsTracker;
import app.data.backup.BackupData;
import app.data.history.local.HistoryRepository;
import app.data.prefs.PreferenceStore;
import app.data.prefs.SettingsStore;
import app.data.useragent.UserAgentProvider;
import web.intercept.Checker;
import web.model.tabs.HistoryItem;

/**
 * A tab's way to the BrowserView (Shell) that holds it.
 */
public class BrowserPresenter {

    private final BrowserView view;

    public BrowserPresenter(BrowserView view, SettingsStore settings, AnalyticsTracker analytics, HistoryRepository history, Checker checker, BookmarkStore bookmarks, BackupData backupData, UserAgentProvider userAgents, PreferenceStore preferences) {
        this.view = view;
    }

    /** Opens the URL in a new tab, in front or behind the current one. */
    public void openInNewTab(String url, boolean background) {
        view.loadItem(new HistoryItem(url), 0, background);
    }
}
