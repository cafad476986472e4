/*
 * Parses the whole backup text as one JSON object, writes its "settings" into the preferences and
 * adds its "bookmarks" through the bookmark store, creating folders by name under the root as they
 * first appear. Only the preferences and the bookmark store are used.
 */
package app.data.legacy;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.bookmarks.store.BookmarkStore;
import app.browser.data.bookmark.FolderEntry;
import app.data.history.local.HistoryRepository;
import app.data.prefs.SettingsStore;
import web.intercept.Checker;

/**
 * Restores the old plain-text backup: one JSON object (its line breaks do not matter) with
 * "settings" (name to value) and "bookmarks" (each {"title", "url", "folder": a folder name or
 * absent}). The settings are set over the current ones; the bookmarks are added.
 */
public class LegacyRestore {

    /** False for empty or unreadable text, or text with neither part. */
    public static boolean restore(SettingsStore settings, BookmarkStore bookmarks, HistoryRepository history,
                                  Checker checker, SharedPreferences preferences, SQLiteDatabase downloads, String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONObject values = json.optJSONObject("settings");
            JSONArray marks = json.optJSONArray("bookmarks");
            // A valid JSON object that has neither part changes nothing.
            if (values == null && marks == null) {
                return false;
            }
            if (values != null) {
                SharedPreferences.Editor editor = preferences.edit();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = values.get(key);
                    // JSON types map to preference types: true becomes a boolean, 5 an int,
                    // 5000000000 a long, and 2.7 also a long, truncated to 2.
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Number) {
                        editor.putLong(key, ((Number) value).longValue());
                    } else {
                        // Strings, and any nested object or array as its JSON text, are stored as
                        // strings.
                        editor.putString(key, value.toString());
                    }
                }
                // Unlike a full restore, existing settings are not cleared; only the keys in the
                // backup are overwritten.
                editor.commit();
            }
            if (marks != null) {
                // Folder name to new folder id, so each distinct name creates one folder during
                // this restore and later bookmarks reuse it.
                Map<String, String> folders = new HashMap<>();
                for (int i = 0; i < marks.length(); i++) {
                    JSONObject mark = marks.getJSONObject(i);
                    String folder = mark.optString("folder", "");
                    // A bookmark without a folder, or with an empty one, goes to the root.
                    String folderId = FolderEntry.ROOT;
                    if (!folder.isEmpty()) {
                        folderId = folders.get(folder);
                        if (folderId == null) {
                            folderId = bookmarks.addFolder(FolderEntry.ROOT, folder);
                            folders.put(folder, folderId);
                        }
                    }
                    // A bookmark without "url" throws JSONException and the result is false, yet
                    // the settings already committed and the bookmarks already added stay.
                    bookmarks.addBookmark(folderId, mark.optString("title", ""), mark.getString("url"));
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
