package app.browser;

import f.a.d_2;

import h.a.a;

import app.bookmarks.store.BookmarkStore;
import app.data.analytics.AnalyticsTracker;
import app.data.backup.BackupData;
import app.data.history.local.HistoryRepository;
import app.data.prefs.PreferenceStore;
import app.data.settings.SettingsStore;
import app.data.useragent.UserAgentProvider;
import web.intercept.Checker;

/**
 * Supplies BrowserPresenter instances built from nine injected providers.
 */
public final class PresenterProvider implements d_2<BrowserPresenter> {

    public final a<BrowserView> browserView;
    public final a<SettingsStore> tabCallback;
    public final a<AnalyticsTracker> analytics;
    public final a<HistoryRepository> historyRepository;
    public final a<Checker> preferences;
    public final a<BookmarkStore> bookmarkStore;
    public final a<BackupData> downloadManager;
    public final a<UserAgentProvider> userAgentProvider;
    public final a<PreferenceStore> settingsStore;

    public PresenterProvider(a<BrowserView> browserView, a<SettingsStore> tabCallback, a<AnalyticsTracker> analytics, a<HistoryRepository> historyRepository, a<Checker> preferences, a<BookmarkStore> bookmarkStore, a<BackupData> downloadManager, a<UserAgentProvider> userAgentProvider, a<PreferenceStore> settingsStore) {
        this.browserView = browserView;
        this.tabCallback = tabCallback;
        this.analytics = analytics;
        this.historyRepository = historyRepository;
        this.preferences = preferences;
        this.bookmarkStore = bookmarkStore;
        this.downloadManager = downloadManager;
        this.userAgentProvider = userAgentProvider;
        this.settingsStore = settingsStore;
    }

    /**
     * Does the same as the constructor; the arguments keep the same order.
     */
    public static PresenterProvider create
            (a<BrowserView> browserView,
             a<SettingsStore> tabCallback,
             a<AnalyticsTracker> analytics,
             a<HistoryRepository> historyRepository,
             a<Checker> preferences,
             a<BookmarkStore> bookmarkStore,
             a<BackupData> downloadManager,
             a<UserAgentProvider> userAgentProvider,
             a<PreferenceStore> settingsStore) {
        return new PresenterProvider(browserView, tabCallback, analytics, historyRepository, preferences, bookmarkStore, downloadManager, userAgentProvider, settingsStore);
    }

    @Override
    public BrowserPresenter get() {
        return newPresenter(browserView.get(), tabCallback.get(), analytics.get(), historyRepository.get(), preferences.get(), bookmarkStore.get(), downloadManager.get(), userAgentProvider.get(), settingsStore.get());
    }

    /**
     * Arguments are passed by position, so their order must match the BrowserPresenter constructor
     * exactly. The field names do not always match the types.
     */
    public static BrowserPresenter newPresenter(BrowserView browserView, SettingsStore tabCallback, AnalyticsTracker analytics, HistoryRepository historyRepository, Checker preferences, BookmarkStore bookmarkStore, BackupData downloadManager, UserAgentProvider userAgentProvider, PreferenceStore settingsStore) {
        return new BrowserPresenter(browserView, tabCallback, analytics, historyRepository, preferences, bookmarkStore, downloadManager, userAgentProvider, settingsStore);
    }
}
