package app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import app.common.util.MapUtils;
import app.settings.store.ScriptPrefs;

/**
 * The user's settings, in the one settings file.
 */
public class SettingsStore {

    private final SharedPreferences preferences;

    public SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The search URL of the chosen engine (a key of MapUtils.all()); the first engine by default. */
    public String getSearchEngine() {
        return preferences.getString("search_engine", MapUtils.defaultEngine());
    }

    public void setSearchEngine(String key) {
        put("search_engine", key);
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** 1 = the system's (user) orientation, 2 = sensor, 3 = portrait, 4 = landscape. */
    public int getScreenOrientation() {
        return preferences.getInt("screen_orientation", 1);
    }

    public void setScreenOrientation(int orientation) {
        put("screen_orientation", orientation);
    }

    /** An index into the delay choices. */
    public int getDelay() {
        return preferences.getInt("delay", 0);
    }

    public void setDelay(int delay) {
        put("delay", delay);
    }

    public void setSaveFormData(boolean save) {
        put("save_form_data", save);
    }

    public int getDisplayMode() {
        return preferences.getInt("display_mode", 0);
    }

    public void setDisplayMode(int mode) {
        put("display_mode", mode);
    }

    /** A new copy each call; setDisplayOptions stores it. */
    public DisplayOptions getDisplayOptions() {
        DisplayOptions options = new DisplayOptions();
        options.setFullRefresh(preferences.getBoolean("full_refresh", false));
        options.setAutoRestore(preferences.getBoolean("auto_restore", false));
        return options;
    }

    public void setDisplayOptions(DisplayOptions options) {
        preferences.edit().putBoolean("full_refresh", options.isFullRefresh())
                .putBoolean("auto_restore", options.isAutoRestore()).apply();
    }

    public int getWebEngine() {
        return preferences.getInt("web_engine", 0);
    }

    public void setWebEngine(int engine) {
        put("web_engine", engine);
    }

    /** A language tag, or "" for the system's language. */
    public String getLanguage() {
        return preferences.getString("language", "");
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    /** The controls' configuration as the controls page stores it ("" when unset). */
    public String getControlConfig() {
        return preferences.getString("control_config", "");
    }

    /** The page zoom in percent. */
    public int getZoom() {
        return preferences.getInt("zoom", 100);
    }

    /** What the rules page stores as its summary ("" when unset). */
    public String getRuleSummary() {
        return preferences.getString("rule_summary", "");
    }

    /** The package that opens the links handed to another app, "" for none. */
    public String getExternalBrowser() {
        return preferences.getString("external_browser", "");
    }

    public void setExternalBrowser(String packageName) {
        put("external_browser", packageName);
    }

    /** A folder under external storage, or a picked folder's uri; the Download folder when unset. */
    public String getDownloadPath() {
        return preferences.getString("download_path", Environment.DIRECTORY_DOWNLOADS);
    }

    public void setDownloadPath(String path) {
        put("download_path", path);
    }

    /** The download folder as the user sees it. */
    public String getDownloadPathLabel(Context context) {
        String path = getDownloadPath();
        Uri uri = Uri.parse(path);
        if (uri.getScheme() != null) {
            String segment = uri.getLastPathSegment();
            return segment == null ? path : segment;
        }
        return "/" + path;
    }

    public int getTheme() {
        return preferences.getInt("theme", 0);
    }

    public void setTheme(int theme) {
        put("theme", theme);
    }

    public int getPrivacyFlags() {
        return preferences.getInt("privacy_flags", 0);
    }

    public void setPrivacyFlags(int flags) {
        put("privacy_flags", flags);
    }

    /** "about:home", "about:blank", "about:bookmarks" or a web address. */
    public String getHomePage() {
        return preferences.getString("home_page", "about:home");
    }

    public void setHomePage(String url) {
        put("home_page", url);
    }

    /** 0 = home, 1 = blank page, 2 = bookmarks, 3 = a web address. */
    public int getHomePageMode() {
        switch (getHomePage()) {
            case "about:home":
                return 0;
            case "about:blank":
                return 1;
            case "about:bookmarks":
                return 2;
            default:
                return 3;
        }
    }

    /** The pending changes (ChangeTracker.snapshot()), kept across a restart. */
    public void setChangeSnapshot(int snapshot) {
        put("change_snapshot", snapshot);
    }

    public boolean isOverlayEnabled() {
        return preferences.getBoolean("overlay", false);
    }

    public void setOverlayEnabled(boolean enabled) {
        put("overlay", enabled);
    }

    /** User scripts are on until the user turns them off. */
    public ScriptPrefs getScriptPrefs() {
        return new ScriptPrefs(preferences.getBoolean("scripts_enabled", true));
    }

    public void setScriptPrefs(ScriptPrefs prefs) {
        put("scripts_enabled", prefs.isEnabled());
    }

    /** How often the items of the key ("scripts") are updated from their URLs, in ms; 0 = never. */
    public long getUpdateInterval(String key) {
        return preferences.getLong("update_interval_" + key, 0);
    }

    public void setUpdateInterval(String key, long interval) {
        preferences.edit().putLong("update_interval_" + key, interval).apply();
    }
}
