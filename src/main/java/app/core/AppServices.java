package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

/**
 * Service locator: the one app database (a table per store, each store creates its own) and the
 * one settings file.
 */
public final class AppServices {

    private static SQLiteDatabase database;

    private static Context context;

    private AppServices() {
    }

    /** Shell calls this first: the members without a Context use the application's. */
    public static void init(Context context) {
        AppServices.context = context.getApplicationContext();
    }

    public static synchronized SQLiteDatabase database(Context context) {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(
                    context.getApplicationContext().getDatabasePath("app.db").getPath(), null);
        }
        return database;
    }

    public static app.core.data.sites.SiteRepository getSiteRepository() {
        return new app.core.data.sites.SiteRepository(database(context));
    }

    /** Builds the view models; those with a no-argument constructor need no case here. */
    public static androidx.lifecycle.ViewModelProvider.Factory viewModelFactory() {
        return new androidx.lifecycle.ViewModelProvider.NewInstanceFactory();
    }

    public static app.provider.api.model.ChatService chatService() {
        return new app.provider.api.model.ChatService(context);
    }

    /** The suggestions (prompt templates), apart from the pages of {@link #getPageStore()}. */
    public static app.provider.data.store.PageStore getSuggestionStore() {
        return new app.provider.data.store.PageStore(context);
    }

    public static app.core.data.page.PageStore getPageStore() {
        return new app.core.data.page.PageStore(context);
    }

    public static io.noties.markwon.Markwon getMarkdownRenderer() {
        return io.noties.markwon.Markwon.create(context);
    }

    /** The component that fills the injected fields of the pages. */
    public static AppComponent component(Context context) {
        return new AppComponent(context);
    }

    public static app.bookmarks.store.BookmarkStore bookmarks() {
        return new app.bookmarks.store.BookmarkStore(database(context));
    }

    private static lib.settings.Settings settings;

    public static synchronized lib.settings.Settings settings() {
        if (settings == null) {
            settings = new lib.settings.Settings();
        }
        return settings;
    }

    private static lib.core.script.store.ScriptManager scriptManager;

    /** The user scripts of the application's context (a new one after init with another). */
    public static synchronized lib.core.script.store.ScriptManager scriptManager() {
        if (scriptManager == null || scriptManager.context != context) {
            scriptManager = new lib.core.script.store.ScriptManager(context);
        }
        return scriptManager;
    }

    public static app.data.prefs.SettingsStore getSettingsStore() {
        return new app.data.prefs.SettingsStore(preferences());
    }

    public static app.common.util.LauncherUtils.Icons launcherIcons() {
        return new app.common.util.LauncherUtils.Icons(context);
    }

    /** The launcher's shortcuts (null before Android 7.1). */
    public static android.content.pm.ShortcutManager shortcuts() {
        return android.os.Build.VERSION.SDK_INT >= 25 ? context.getSystemService(android.content.pm.ShortcutManager.class) : null;
    }

    public static app.core.data.sites.SiteRepository passwords() {
        return getSiteRepository();
    }

    public static app.data.history.local.HistoryRepository history() {
        return new app.data.history.local.HistoryRepository();
    }

    /** The database that holds the download tasks. */
    public static SQLiteDatabase downloads() {
        return database(context);
    }

    private static download.progress.ProgressDispatcher downloadEngine;

    /** The download engine: it runs the tasks of downloads() and tells its listeners. */
    public static synchronized download.progress.ProgressDispatcher downloadEngine() {
        if (downloadEngine == null) {
            downloadEngine = new download.progress.ProgressDispatcher(
                    new core.net.download.executor.TaskExecutor(context),
                    new core.net.download.db.TaskRepository(downloads()));
        }
        return downloadEngine;
    }

    public static app.data.tabs.ClosedTabStore closedTabs() {
        return new app.data.tabs.ClosedTabStore(context);
    }

    /** Binds each new tab of a BrowserView: a presenter over that view, and the settings store. */
    public static app.browser.BrowserTabHandler.Factory tabHandlerFactory() {
        return view -> {
            app.browser.PresenterProvider presenters = app.browser.PresenterProvider.create(
                    () -> view, AppServices::getSettingsStore, app.data.analytics.AnalyticsTracker::new,
                    app.data.history.local.HistoryRepository::new, web.intercept.Checker::new,
                    AppServices::bookmarks, app.data.backup.BackupData::new,
                    app.data.useragent.UserAgentProvider::new, app.data.prefs.PreferenceStore::new);
            return tab -> {
                app.browser.TabBinder.setPresenter(tab, presenters.get());
                app.browser.TabBinder.setListener(tab, getSettingsStore());
            };
        };
    }

    /** The settings file, for the members without a Context. */
    public static SharedPreferences preferences() {
        return preferences(context);
    }

    public static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
