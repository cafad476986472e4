/*
 * Closed tabs are kept as rows of the closed_tabs table, which the constructor creates when
 * absent. add gives each tab a random UUID and the current time, and every read goes through
 * query. query orders rows by closed_at descending and turns each cursor row back into a
 * ClosedTab.
 */
package app.data.tabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.core.AppServices;

/**
 * The closed tabs, in the app database. Lists come back newest first and can be changed.
 */
public class ClosedTabStore {
    private final SQLiteDatabase db;

    public ClosedTabStore(Context context) {
        db = AppServices.database(context);
        // IF NOT EXISTS lets each new store run this on a database that already has the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS closed_tabs (id TEXT PRIMARY KEY, url TEXT, title TEXT, closed_at INTEGER)");
    }

    public ClosedTab add(String url, String title) {
        ClosedTab tab = new ClosedTab(UUID.randomUUID().toString(), url, title, System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("id", tab.getId());
        values.put("url", tab.getUrl());
        values.put("title", tab.getTitle());
        values.put("closed_at", tab.getClosedAt());
        db.insert("closed_tabs", null, values);
        return tab;
    }

    public ClosedTab get(String id) {
        List<ClosedTab> tabs = query("id = ?", new String[]{id}, null);
        return tabs.isEmpty() ? null : tabs.get(0);
    }

    public List<ClosedTab> getAll() {
        return query(null, null, null);
    }

    /**
     * Tabs whose title or address contains the query, at most limit of them.
     */
    public List<ClosedTab> search(String query, int limit) {
        // Backslash is escaped first so the backslashes added for % and _ are not doubled; for
        // example 50%_off becomes %50\%\_off%, which matches those characters literally.
        String like = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return query("title LIKE ? ESCAPE '\\' OR url LIKE ? ESCAPE '\\'", new String[]{like, like}, String.valueOf(limit));
    }

    public Boolean remove(String id) {
        // True only when a row with that id was deleted; an unknown id gives false.
        return db.delete("closed_tabs", "id = ?", new String[]{id}) > 0;
    }

    public Boolean clear() {
        db.delete("closed_tabs", null, null);
        // Returns true however many rows were deleted, including none.
        return true;
    }

    private List<ClosedTab> query(String where, String[] args, String limit) {
        List<ClosedTab> tabs = new ArrayList<>();
        // The try-with-resources block closes the cursor; a null limit returns every matching row.
        try (Cursor c = db.query("closed_tabs", new String[]{"id", "url", "title", "closed_at"}, where, args, null, null, "closed_at DESC", limit)) {
            while (c.moveToNext()) {
                tabs.add(new ClosedTab(c.getString(0), c.getString(1), c.getString(2), c.getLong(3)));
            }
        }
        return tabs;
    }
}
