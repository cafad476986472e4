/*
 * Dagger factory for BrowserPresenter that holds one Provider per dependency. On each get() it
 * resolves them all and hands the results to the presenter constructor through newPresenter.
 * Nothing is cached here, so each get() builds a new presenter; whether the dependencies
 * themselves are shared is up to the providers.
 */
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

public final class PresenterProvider implements Factory<BrowserPresenter> {

    /**
     * Stored unresolved; none of these is read until get(), so a failing provider fails only when
     * a presenter is requested.
     */
    public final Provider<BrowserView> browserView;
    public final Provider<SettingsStore> settings;
    public final Provider<AnalyticsTracker> analytics;
    public final Provider<HistoryRepository> historyRepository;
    public final Provider<Checker> checker;
    public final Provider<BookmarkStore> bookmarkStore;
    public final Provider<BackupData> backupData;
    public final Provider<UserAgentProvider> userAgentProvider;
    public final Provider<PreferenceStore> preferenceStore;

    public PresenterProvider(Provider<BrowserView> browserView, Provider<SettingsStore> settings, Provider<AnalyticsTracker> analytics, Provider<HistoryRepository> historyRepository, Provider<Checker> checker, Provider<BookmarkStore> bookmarkStore, Provider<BackupData> backupData, Provider<UserAgentProvider> userAgentProvider, Provider<PreferenceStore> preferenceStore) {
        this.browserView = browserView;
        this.settings = settings;
        this.analytics = analytics;
        this.historyRepository = historyRepository;
        this.checker = checker;
        this.bookmarkStore = bookmarkStore;
        this.backupData = backupData;
        this.userAgentProvider = userAgentProvider;
        this.preferenceStore = preferenceStore;
    }

    /**
     * Same as the constructor and with no checks: a null provider surfaces as a
     * NullPointerException only when get() calls it.
     */
    public static PresenterProvider create
            (Provider<BrowserView> browserView,
             Provider<SettingsStore> settings,
             Provider<AnalyticsTracker> analytics,
             Provider<HistoryRepository> historyRepository,
             Provider<Checker> checker,
             Provider<BookmarkStore> bookmarkStore,
             Provider<BackupData> backupData,
             Provider<UserAgentProvider> userAgentProvider,
             Provider<PreferenceStore> preferenceStore) {
        return new PresenterProvider(browserView, settings, analytics, historyRepository, checker, bookmarkStore, backupData, userAgentProvider, preferenceStore);
    }

    @Override
    public BrowserPresenter get() {
        // Providers are read in argument order, browserView first, so any side effects of their
        // get() calls happen in that order.
        return newPresenter(browserView.get(), settings.get(), analytics.get(), historyRepository.get(), checker.get(), bookmarkStore.get(), backupData.get(), userAgentProvider.get(), preferenceStore.get());
    }

    /**
     * Arguments are passed by position, so their order must match the BrowserPresenter constructor
     * exactly.
     */
    public static BrowserPresenter newPresenter(BrowserView browserView, SettingsStore settings, AnalyticsTracker analytics, HistoryRepository historyRepository, Checker checker, BookmarkStore bookmarkStore, BackupData backupData, UserAgentProvider userAgentProvider, PreferenceStore preferenceStore) {
        // Also usable on its own by code that already holds every dependency.
        return new BrowserPresenter(browserView, settings, analytics, historyRepository, checker, bookmarkStore, backupData, userAgentProvider, preferenceStore);
    }
}
