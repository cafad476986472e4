/*
 * Contract that the browser screen fulfils for BrowserPresenter and for BrowserTabHandler
 * factories. It covers tabs (count, index, list, selection, removal), page loading by URL or
 * history item, buttons, headers, theme, suggestions and settings, plus a Context and a way to
 * post actions.
 */
package app.browser;

import android.content.Context;
import android.view.View;

import app.data.prefs.SettingsStore;

import web.model.tabs.HistoryItem;
import web.model.tabs.TabEntry;

import java.util.List;

public interface BrowserView {

    Context getContext();

    int getTabCount();

    int getActiveTabIndex();

    TabEntry getCurrentTab();

    void loadItem(HistoryItem historyItem, int flags, boolean background);

    void loadInNewTab(String url);

    List<TabEntry> getOpenTabs();

    int getTabIndex(int position);

    void removeTab(int index);

    void selectTab(int index);

    void addButton(String text, int icon, View.OnClickListener listener);

    void addButton(int text, int icon, View.OnClickListener listener);

    boolean containsUrl(String url);

    void post(Runnable action);

    void setHeaders(String[] headers, String value);

    void setTheme(int theme);

    void showSuggestions(String query, List<String> suggestions);

    SettingsStore getSettings();

    void loadUrl(String url);

    CharSequence getTitle();
}
