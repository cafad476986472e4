package mark.via;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import app.article.SuggestionSheetFragment;
import app.bookmarks.ui.BookmarkListFragment;
import app.browser.AccountPickerDialog;
import app.browser.AutofillScripts;
import app.browser.BrowserPageView;
import app.browser.BrowserTab;
import app.browser.BrowserTabHandler;
import app.browser.BrowserView;
import app.browser.ClosedTabsFragment;
import app.browser.ForwardingIntCallback;
import app.browser.QrCodeDialog;
import app.browser.common.util.BookmarkNames;
import app.browser.data.model.NewBookmark;
import app.browser.main.BookmarksPanel;
import app.browser.main.SharedBookmarkViewModel;
import app.common.util.MapUtils;
import app.core.AppServices;
import app.data.prefs.SettingsStore;
import app.data.tabs.ClosedTab;
import app.data.tabs.ClosedTabStore;
import app.offline.list.OfflineCacheModel;
import app.provider.api.model.Provider;
import app.provider.edit.ProviderEditFragment;
import app.qrscan.QrScanFragment;
import app.scripts.ScriptListFragment;
import app.settings.SettingsFragment2;
import app.sites.SiteListFragment;
import app.ui.bars.PrivacyBar;
import app.ui.bars.TabBar;
import core.net.download.db.entity.DownloadTask;
import download.listener.TaskStatusListener;
import lib.core.ui.util.FragmentNavigator;
import lib.ui.kit.util.ViewUtils;
import web.model.tabs.HistoryItem;
import web.model.tabs.TabEntry;

/**
 * The start: the browser's main screen.
 */
public class Shell extends FragmentActivity implements BrowserView {

    private final List<CharSequence> menuTitles = new ArrayList<>();

    private final List<Runnable> menuActions = new ArrayList<>();

    /** The action of the home-screen widgets' intent. */
    public static final String ACTION_SEARCH = "mark.via.SEARCH";

    public BrowserPageView pageView;

    public PrivacyBar privacyBar;

    public TabBar tabBar;

    public EditText addressField;

    /** The tab on screen, one of {@link #tabs}. */
    public BrowserTab tab;

    public final List<BrowserTab> tabs = new ArrayList<>();

    private BrowserTabHandler tabHandler;

    /** Extra HTTP headers of every load (setHeaders). */
    private final Map<String, String> headers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppServices.init(this);
        applySettings();
        buildScreen();
        restoreTabs();
        addMenuEntries();
        listenForBookmarks();
        listenForDownloads();
        listenForClosedTabs();
        listenForLogins();
        listenForQrCodes();
        ScriptListFragment.updateOutdatedScripts();
    }

    /**
     * The page view holds the privacy bar on top, the tab's WebView, the panels' container and the
     * tab bar with the address field at the bottom.
     */
    private void buildScreen() {
        pageView = new BrowserPageView(this);
        setContentView(pageView);
        privacyBar = new PrivacyBar(this);
        pageView.contentLayout.addView(privacyBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 40)));
        tabBar = new TabBar(this);
        pageView.bottomBar.addView(tabBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 48)));
        addressField = new EditText(this);
        addressField.setHint(R.string.address_hint);
        addressField.setSingleLine(true);
        addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressField.setImeOptions(EditorInfo.IME_ACTION_GO);
        addressField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                loadAddress(v.getText().toString());
                return true;
            }
            return false;
        });
        tabBar.setContentView(addressField);
        tabBar.setOnItemClickListener(v -> {
            if (v.getId() == TabBar.backButtonId) {
                tab.webView.goBack();
            } else if (v.getId() == TabBar.forwardButtonId) {
                tab.webView.goForward();
            } else if (v.getId() == TabBar.homeButtonId) {
                goHome();
            } else if (v.getId() == TabBar.menuButtonId) {
                showMainMenu();
            } else if (v.getId() == TabBar.counterId) {
                showTabList();
            }
        });
        tabHandler = AppServices.tabHandlerFactory().create(this);
        selectTab(newHomeTab());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /** The home-screen widgets start Shell with SEARCH: the address field takes the typing. */
    private void handleIntent(Intent intent) {
        if (ACTION_SEARCH.equals(intent.getAction())) {
            focusAddressField();
        }
    }

    /** A view without width takes no focus: the tab bar gives the field its width on a later layout. */
    private void focusAddressField() {
        if (addressField.getWidth() == 0) {
            addressField.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right > left) {
                        v.removeOnLayoutChangeListener(this);
                        focusAddressField();
                    }
                }
            });
            return;
        }
        addressField.requestFocus();
        getSystemService(InputMethodManager.class).showSoftInput(addressField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Loads a URL as typed (https added when it has no scheme); other text is searched for with
     * the engine of the settings. Empty text does nothing.
     */
    private void loadAddress(String text) {
        String input = text.trim();
        if (input.isEmpty()) {
            return;
        }
        String url;
        if (input.contains("://")) {
            url = input;
        } else if (Patterns.WEB_URL.matcher(input).matches()) {
            url = "https://" + input;
        } else {
            String engine = AppServices.getSettingsStore().getSearchEngine();
            // "Custom" stores an engine without %s: the default engine searches instead.
            url = (engine.contains("%s") ? engine : MapUtils.defaultEngine()).replace("%s", Uri.encode(input));
        }
        tab.loadUrl(url);
        addressField.clearFocus();
    }

    /**
     * A page's download link (bridge action 104) asks for the file name like a served file does;
     * Shell says when a download is done or failed.
     */
    private void listenForDownloads() {
        BrowserTab.messageHandlers.put(104, (tab, message) -> tab.askFileName(message.optString("url"), message.optString("name")));
        TaskStatusListener listener = (task, status, reason) -> runOnUiThread(() -> Toast.makeText(this,
                getString(status == DownloadTask.STATUS_DONE ? R.string.download_done : R.string.download_failed, task.getFileName()),
                Toast.LENGTH_SHORT).show());
        AppServices.downloadEngine().addListener(listener);
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                AppServices.downloadEngine().removeListener(listener);
            }
        });
    }

    /**
     * Autofill: a page's login form sent (bridge action 110) is saved for its host; a password
     * field focused (109, show 1) offers the saved sites of the page in the account picker, whose
     * pick ("url" result) is filled into the page.
     */
    private void listenForLogins() {
        BrowserTab.messageHandlers.put(110, (tab, message) -> {
            if (!message.optString("user").isEmpty() && !message.optString("pass").isEmpty()) {
                AppServices.getSiteRepository().saveLogin(message.optString("url"), message.optString("user"), message.optString("pass"));
            }
        });
        BrowserTab.messageHandlers.put(109, (tab, message) -> {
            String url = tab.webView.getUrl();
            if (message.optInt("show") == 1 && url != null && !AppServices.getSiteRepository().findByUrl(url).isEmpty()
                    && getSupportFragmentManager().findFragmentByTag("accounts") == null) {
                AccountPickerDialog.newInstance(url).show(getSupportFragmentManager(), "accounts");
            }
        });
        getSupportFragmentManager().setFragmentResultListener("url", this, (key, result) -> {
            String user = result.getString("username");
            String pass = result.getString("password");
            if (user != null && pass != null) {
                ForwardingIntCallback filled = new ForwardingIntCallback(tab);
                tab.webView.evaluateJavascript(AutofillScripts.buildFillScript(this, user, pass),
                        value -> filled.invoke("1".equals(value) ? 1 : 0));
            }
        });
    }

    /** A scanned code is loaded like a typed address: a URL, else a search. */
    private void listenForQrCodes() {
        getSupportFragmentManager().setFragmentResultListener("qrcode", this,
                (key, result) -> loadAddress(result.getString("qrcode")));
    }

    /**
     * The closed-tabs panel's "restore_tabs": its "tabs" reopen in order as new tabs and leave the
     * store; "selected", when set, comes to the front.
     */
    private void listenForClosedTabs() {
        getSupportFragmentManager().setFragmentResultListener("restore_tabs", this, (key, result) -> {
            ClosedTabStore store = AppServices.closedTabs();
            for (String id : result.getStringArray("tabs")) {
                ClosedTab closed = store.get(id);
                if (closed != null) {
                    int index = newTab();
                    tabs.get(index).loadUrl(closed.getUrl());
                    store.remove(id);
                    if (id.equals(result.getString("selected"))) {
                        selectTab(index);
                    }
                }
            }
        });
    }

    /**
     * The bookmarks panel's pages open addresses: mode 0 in this tab, 2 in a new tab, 1 and 3 in
     * a background tab; a saved offline page comes as its file path, a folder as its link
     * (BookmarkNames). The panel closes when a page comes to the front.
     */
    private void listenForBookmarks() {
        getSupportFragmentManager().setFragmentResultListener(BookmarksPanel.REQUEST_OPEN, this, (key, result) -> {
            String[] urls = result.getStringArray("urls");
            int[] modes = result.getIntArray("modes");
            boolean front = false;
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].startsWith(BookmarkNames.FOLDER_SCHEME + "://")) {
                    // A folder's link opens the panel again at that folder.
                    getSupportFragmentManager().popBackStackImmediate();
                    BookmarkListFragment.updateCachedFolder(Uri.parse(urls[i]).getHost());
                    openPanel(BookmarksPanel.class, null);
                    return;
                }
                String url = urls[i].startsWith("/") ? Uri.fromFile(new File(urls[i])).toString() : urls[i];
                if (modes[i] == 0) {
                    loadUrl(url);
                } else {
                    loadItem(new HistoryItem(url), 0, modes[i] != 2);
                }
                front |= modes[i] == 0 || modes[i] == 2;
            }
            if (front) {
                getSupportFragmentManager().popBackStack();
            }
        });
    }

    /** Bookmarks the page on screen, at the top level. */
    private void addBookmark() {
        TabEntry page = getCurrentTab();
        if (new ViewModelProvider(this, AppServices.viewModelFactory())
                .get(SharedBookmarkViewModel.class)
                .addBookmark(new NewBookmark(page.getUrl(), page.getTitle()))) {
            Toast.makeText(this, R.string.added, Toast.LENGTH_SHORT).show();
        }
    }

    /** Saves the page on screen as a web archive in the offline pages. */
    private void savePageOffline() {
        OfflineCacheModel.savePage(tab.webView, tab.webView.getTitle(), path -> Toast.makeText(this,
                path != null ? getString(R.string.saved_file, new File(path).getName()) : getString(R.string.page_not_saved),
                Toast.LENGTH_SHORT).show());
    }

    /** The saved chat providers: tap one to edit it, or add another. */
    private void showProviders() {
        List<Provider> providers = AppServices.chatService().getProviders();
        CharSequence[] names = new CharSequence[providers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = providers.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.chat_providers)
                .setItems(names, (d, which) -> openPanel(ProviderEditFragment.class,
                        ProviderEditFragment.createArguments(providers.get(which).getId())))
                .setPositiveButton(R.string.add, (d, which) -> openPanel(ProviderEditFragment.class, null))
                .show();
    }

    /** The main menu: an entry for each panel and page action. */
    private void addMenuEntries() {
        addMenuEntry(R.string.bookmarks_title, () -> openPanel(BookmarksPanel.class, null));
        addMenuEntry(R.string.add_bookmark, this::addBookmark);
        addMenuEntry(R.string.save_offline, this::savePageOffline);
        addMenuEntry(R.string.suggestions, () -> SuggestionSheetFragment
                .newInstance(null, Gravity.BOTTOM).show(getSupportFragmentManager(), null));
        addMenuEntry(R.string.chat_providers, this::showProviders);
        addMenuEntry(R.string.settings_title, () -> openPanel(SettingsFragment2.class, null));
        addMenuEntry(R.string.saved_passwords, () -> openPanel(SiteListFragment.class, null));
        addMenuEntry(R.string.scan_qr_code, () -> openPanel(QrScanFragment.class, null));
        addMenuEntry(R.string.qr_code, () -> QrCodeDialog.newInstance(tab.webView.getUrl())
                .show(getSupportFragmentManager(), null));
        addMenuEntry(R.string.action_opened_tabs, () -> openPanel(ClosedTabsFragment.class, null));
        addMenuEntry(R.string.scripts_title, () -> openPanel(ScriptListFragment.class, null));
    }

    private void addMenuEntry(int title, Runnable action) {
        addMenuEntry(getString(title), action);
    }

    private void addMenuEntry(CharSequence title, Runnable action) {
        menuTitles.add(title);
        menuActions.add(action);
    }

    public void showMainMenu() {
        CharSequence[] titles = new CharSequence[menuTitles.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = menuTitles.get(i);
        }
        new AlertDialog.Builder(this)
                .setItems(titles, (dialog, which) -> menuActions.get(which).run())
                .show();
    }

    public void openPanel(Class<? extends Fragment> panel, Bundle args) {
        FragmentNavigator.open(getSupportFragmentManager(), panel, args);
    }

    /** A new tab after the others, bound to its presenter and settings; returns its index. */
    private int newTab() {
        BrowserTab created = new BrowserTab(this, pageView, privacyBar);
        created.headers = headers;
        tabHandler.bindTab(created);
        tabs.add(created);
        tabBar.setTabSize(tabs.size());
        return tabs.size() - 1;
    }

    /** A new tab that opens the homepage of the settings. */
    private int newHomeTab() {
        int index = newTab();
        showHome(tabs.get(index));
        return index;
    }

    /** The home button: the tab shows the homepage of the settings, else an empty page like a new tab. */
    private void goHome() {
        if (!showHome(tab)) {
            tab.loadUrl("about:blank");
        }
    }

    /** A web address loads in the tab, "about:bookmarks" opens the bookmarks panel; false for neither. */
    private boolean showHome(BrowserTab home) {
        SettingsStore settings = AppServices.getSettingsStore();
        if (settings.getHomePageMode() == 3) {
            home.loadUrl(settings.getHomePage());
        } else if (settings.getHomePageMode() == 2) {
            openPanel(BookmarksPanel.class, null);
        } else {
            return false;
        }
        return true;
    }

    /** The settings that apply when Shell starts: the language and the screen orientation. */
    private void applySettings() {
        SettingsStore settings = AppServices.getSettingsStore();
        if (!settings.getLanguage().isEmpty()) {
            Locale locale = Locale.forLanguageTag(settings.getLanguage());
            Locale.setDefault(locale);
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(locale);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        int stored = settings.getScreenOrientation();
        setRequestedOrientation(stored >= 2 && stored <= 4 ? orientations[stored - 2]
                : ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /** With auto-restore on, the tabs saved when Shell last stopped open again. */
    private void restoreTabs() {
        SettingsStore settings = AppServices.getSettingsStore();
        String saved = AppServices.preferences().getString("open_tabs", null);
        if (!settings.getDisplayOptions().isAutoRestore() || saved == null) {
            return;
        }
        try {
            JSONArray urls = new JSONArray(saved);
            for (int i = 0; i < urls.length(); i++) {
                tabs.get(i == 0 ? 0 : newTab()).loadUrl(urls.getString(i));
            }
        } catch (JSONException e) {
            // Nothing readable was saved: the start tab stays.
        }
    }

    /** With auto-restore on, the addresses of the open tabs are kept for the next start. */
    @Override
    protected void onStop() {
        super.onStop();
        JSONArray urls = new JSONArray();
        for (BrowserTab each : tabs) {
            if (each.webView.getUrl() != null) {
                urls.put(each.webView.getUrl());
            }
        }
        AppServices.preferences().edit().putString("open_tabs",
                AppServices.getSettingsStore().getDisplayOptions().isAutoRestore() ? urls.toString() : null).apply();
    }

    /** The counter's list: tap a tab to switch to it, hold it to close it. */
    private void showTabList() {
        List<TabEntry> entries = getOpenTabs();
        CharSequence[] titles = new CharSequence[entries.size()];
        for (int i = 0; i < titles.length; i++) {
            TabEntry entry = entries.get(i);
            titles[i] = entry.getTitle() != null && !entry.getTitle().isEmpty() ? entry.getTitle()
                    : entry.getUrl() != null ? entry.getUrl() : getString(R.string.new_tab);
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tabs_title)
                .setItems(titles, (d, which) -> selectTab(which))
                .setPositiveButton(R.string.new_tab, (d, which) -> selectTab(newHomeTab()))
                .show();
        dialog.getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            removeTab(position);
            dialog.dismiss();
            return true;
        });
    }

    /** Back leaves fullscreen, else closes the open panel, else goes back in the tab, else finishes. */
    @Override
    public void onBackPressed() {
        if (tab.exitFullscreen()) {
            return;
        }
        if (!getOnBackPressedDispatcher().hasEnabledCallbacks() && tab.webView.canGoBack()) {
            tab.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getTabCount() {
        return tabs.size();
    }

    @Override
    public int getActiveTabIndex() {
        return tabs.indexOf(tab);
    }

    @Override
    public TabEntry getCurrentTab() {
        return new TabEntry(tab.webView.getTitle(), tab.webView.getUrl());
    }

    /** Opens the item in a new tab, in front unless background. */
    @Override
    public void loadItem(HistoryItem historyItem, int flags, boolean background) {
        int index = newTab();
        tabs.get(index).loadUrl(historyItem.getUrl());
        if (!background) {
            selectTab(index);
        }
    }

    @Override
    public void loadInNewTab(String url) {
        loadItem(new HistoryItem(url), 0, false);
    }

    /** The open tabs, in order. */
    @Override
    public List<TabEntry> getOpenTabs() {
        List<TabEntry> entries = new ArrayList<>();
        for (BrowserTab each : tabs) {
            entries.add(new TabEntry(each.webView.getTitle(), each.webView.getUrl()));
        }
        return entries;
    }

    /** The position when a tab stands there, else -1. */
    @Override
    public int getTabIndex(int position) {
        return position >= 0 && position < tabs.size() ? position : -1;
    }

    /** Closes the tab; the one after it (or before) takes the screen, and a home tab when none is left. */
    @Override
    public void removeTab(int index) {
        BrowserTab removed = tabs.remove(index);
        if (removed.webView.getUrl() != null) {
            AppServices.closedTabs().add(removed.webView.getUrl(), removed.webView.getTitle());
        }
        pageView.webContainer.removeView(removed.webView);
        removed.webView.destroy();
        if (tabs.isEmpty()) {
            newHomeTab();
        }
        tabBar.setTabSize(tabs.size());
        if (removed == tab) {
            selectTab(Math.min(index, tabs.size() - 1));
        }
    }

    @Override
    public void selectTab(int index) {
        tab = tabs.get(index);
        pageView.webContainer.removeAllViews();
        pageView.webContainer.addView(tab.webView);
        String url = tab.webView.getUrl();
        privacyBar.updateSecureState(url != null && url.startsWith("https:"), false);
        privacyBar.setTitle(tab.webView.getTitle());
        setTitle(tab.webView.getTitle());
    }

    @Override
    public void addButton(String text, int icon, View.OnClickListener listener) {
        addMenuEntry(text, () -> listener.onClick(tabBar));
    }

    @Override
    public void addButton(int text, int icon, View.OnClickListener listener) {
        addMenuEntry(getString(text), () -> listener.onClick(tabBar));
    }

    @Override
    public boolean containsUrl(String url) {
        for (BrowserTab each : tabs) {
            if (url.equals(each.webView.getUrl())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void post(Runnable action) {
        pageView.post(action);
    }

    /** Every later load sends each of these headers with the value; a null value drops them. */
    @Override
    public void setHeaders(String[] names, String value) {
        for (String name : names) {
            if (value == null) {
                headers.remove(name);
            } else {
                headers.put(name, value);
            }
        }
    }

    /** The suggestions for the typed query as a list; a tap loads one. */
    @Override
    public void showSuggestions(String query, List<String> suggestions) {
        new AlertDialog.Builder(this)
                .setTitle(query)
                .setItems(suggestions.toArray(new String[0]), (d, which) -> loadAddress(suggestions.get(which)))
                .show();
    }

    @Override
    public SettingsStore getSettings() {
        return AppServices.getSettingsStore();
    }

    @Override
    public void loadUrl(String url) {
        tab.loadUrl(url);
    }

    // The helpers below are called only by StringDecoder's gated forwarders.

    public static boolean equalValues(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static Object copyValue(Object value) {
        return value;
    }

    public static List toList(Object value) {
        return (List) value;
    }

    public static void putValue(Object target, Object key, Object value) {
        ((Map) target).put(key, value);
    }

    public static void applyValue(Object target, Object value) {
    }

    public static void passValue(Object target, Object value) {
    }

    public static boolean testFlag(Object target, boolean flag) {
        return flag;
    }

    public static Fragment getFragment(Object source, Object key) {
        return ((FragmentManager) source).findFragmentByTag(String.valueOf(key));
    }

    public static void setFlag(Object target, boolean flag) {
    }

    public static void addValue(Object target, Object value) {
        ((Collection) target).add(value);
    }

    public static void setValue(Object target, Object value) {
    }

    public static void applyValues(Object target, Object key, Object value) {
    }

    public static Object getValue(Object source, Object key) {
        return ((Map) source).get(key);
    }
}
