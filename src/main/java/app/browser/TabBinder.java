/*
 * Static setters that put a presenter and a settings store into a BrowserTab's fields, without
 * null checks.
 */
package app.browser;

import app.data.prefs.SettingsStore;

public final class TabBinder {

    public static void setPresenter(BrowserTab tab, BrowserPresenter browserPresenter) {
        tab.presenter = browserPresenter;
    }


    public static void setSettings(BrowserTab tab, SettingsStore settingsStore) {
        tab.settings = settingsStore;
    }
}
