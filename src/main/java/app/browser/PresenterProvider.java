package app.browser;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.bookmarks.store.BookmarkStore;
import app.data.analytics.AnalyticsTracker;
import app.data.backup.BackupData;
import app.data.history.local.HistoryRepository;
import app.data.prefs.PreferenceStore;
import app.data.prefs.SettingsStore;
import app.data.useragent.UserAgentProvider;
import web.intercept.Checker;

/**
 * Supplies BrowserPresenter instances built from nine injected providers.
 */
public final class PresenterProvider implements Factory<BrowserPresenter> {

    public final Provider<BrowserView> browserView;
    public final Provider<SettingsStore> tabCallback;
    public final Provider<AnalyticsTracker> analytics;
    public final Provider<HistoryRepository> historyRepository;
    public final Provider<Checker> preferences;
    public final Provider<BookmarkStore> bookmarkStore;
    public final Provider<BackupData> downloadManager;
    public final Provider<UserAgentProvider> userAgentProvider;
    public final Provider<PreferenceStore> settingsStore;

    public PresenterProvider(Provider<BrowserView> browserView, Provider<SettingsStore> tabCallback, Provider<AnalyticsTracker> analytics, Provider<HistoryRepository> historyRepository, Provider<Checker> preferences, Provider<BookmarkStore> bookmarkStore, Provider<BackupData> downloadManager, Provider<UserAgentProvider> userAgentProvider, Provider<PreferenceStore> settingsStore) {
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
            (Provider<BrowserView> browserView,
             Provider<SettingsStore> tabCallback,
             Provider<AnalyticsTracker> analytics,
             Provider<HistoryRepository> historyRepository,
             Provider<Checker> preferences,
             Provider<BookmarkStore> bookmarkStore,
             Provider<BackupData> downloadManager,
             Provider<UserAgentProvider> userAgentProvider,
             Provider<PreferenceStore> settingsStore) {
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
