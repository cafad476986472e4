package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.lifecycle.ViewModelProvider;

import app.bookmarks.store.BookmarkStore;
import app.browser.BrowserTabHandler;
import app.browser.PresenterProvider;
import app.browser.TabBinder;
import app.common.util.LauncherUtils;
import app.core.data.sites.SiteRepository;
import app.data.analytics.AnalyticsTracker;
import app.data.backup.BackupData;
import app.data.history.local.HistoryRepository;
import app.data.prefs.PreferenceStore;
import app.data.prefs.SettingsStore;
import app.data.tabs.ClosedTabStore;
import app.data.useragent.UserAgentProvider;
import app.provider.api.model.ChatService;
import core.net.download.db.TaskRepository;
import core.net.download.executor.TaskExecutor;
import download.progress.ProgressDispatcher;
import io.noties.markwon.Markwon;
import lib.core.script.store.ScriptManager;
import lib.settings.Settings;
import web.intercept.Checker;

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

    public static SiteRepository getSiteRepository() {
        return new SiteRepository(database(context));
    }

    /** Builds the view models; those with a no-argument constructor need no case here. */
    public static ViewModelProvider.Factory viewModelFactory() {
        return new ViewModelProvider.NewInstanceFactory();
    }

    public static ChatService chatService() {
        return new ChatService(context);
    }

    /** The suggestions (prompt templates), apart from the pages of {@link #getPageStore()}. */
    public static app.provider.data.store.PageStore getSuggestionStore() {
        return new app.provider.data.store.PageStore(context);
    }

    public static app.core.data.page.PageStore getPageStore() {
        return new app.core.data.page.PageStore(context);
    }

    public static Markwon getMarkdownRenderer() {
        return Markwon.create(context);
    }

    /** The component that fills the injected fields of the pages. */
    public static AppComponent component(Context context) {
        return new AppComponent(context);
    }

    public static BookmarkStore bookmarks() {
        return new BookmarkStore(database(context));
    }

    private static Settings settings;

    public static synchronized Settings settings() {
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    private static ScriptManager scriptManager;

    /** The user scripts of the application's context (a new one after init with another). */
    public static synchronized ScriptManager scriptManager() {
        if (scriptManager == null || scriptManager.context != context) {
            scriptManager = new ScriptManager(context);
        }
        return scriptManager;
    }

    public static SettingsStore getSettingsStore() {
        return new SettingsStore(preferences());
    }

    public static LauncherUtils.Icons launcherIcons() {
        return new LauncherUtils.Icons(context);
    }

    /** The launcher's shortcuts (null before Android 7.1). */
    public static ShortcutManager shortcuts() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? context.getSystemService(ShortcutManager.class) : null;
    }

    public static SiteRepository passwords() {
        return getSiteRepository();
    }

    public static HistoryRepository history() {
        return new HistoryRepository();
    }

    /** The database that holds the download tasks. */
    public static SQLiteDatabase downloads() {
        return database(context);
    }

    private static ProgressDispatcher downloadEngine;

    /** The download engine: it runs the tasks of downloads() and tells its listeners. */
    public static synchronized ProgressDispatcher downloadEngine() {
        if (downloadEngine == null) {
            downloadEngine = new ProgressDispatcher(
                    new TaskExecutor(context),
                    new TaskRepository(downloads()));
        }
        return downloadEngine;
    }

    public static ClosedTabStore closedTabs() {
        return new ClosedTabStore(context);
    }

    /** Binds each new tab of a BrowserView: a presenter over that view, and the settings store. */
    public static BrowserTabHandler.Factory tabHandlerFactory() {
        return view -> {
            PresenterProvider presenters = PresenterProvider.create(
                    () -> view, AppServices::getSettingsStore, AnalyticsTracker::new,
                    HistoryRepository::new, Checker::new,
                    AppServices::bookmarks, BackupData::new,
                    UserAgentProvider::new, PreferenceStore::new);
            return tab -> {
                TabBinder.setPresenter(tab, presenters.get());
                TabBinder.setSettings(tab, getSettingsStore());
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
