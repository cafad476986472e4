/*
 * Creates the "pages" table on construction if it is missing, then reads a page by id and inserts
 * new pages into the shared app database.
 */
package app.core.data.page;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.AppServices;

/**
 * The stored pages, kept in the app database.
 */
public class PageStore {

    private final SQLiteDatabase db;

    public PageStore(Context context) {
        db = AppServices.database(context);
        // The table is created here, so getPage and insert also work on a database that has never
        // held pages.
        db.execSQL("CREATE TABLE IF NOT EXISTS pages (id TEXT PRIMARY KEY, body TEXT, quote TEXT,"
                + " created_at INTEGER)");
    }

    public Page getPage(String id) {
        try (Cursor c = db.query("pages", new String[]{"body", "quote"}, "id = ?", new String[]{id},
                null, null, null)) {
            // Only the first row is read; with no row for the id the result is null.
            return c.moveToFirst() ? new Page(id, c.getString(0), c.getString(1)) : null;
        }
    }

    public boolean insert(Page page) {
        ContentValues values = new ContentValues();
        values.put("id", page.getId());
        values.put("body", page.getBody());
        values.put("quote", page.getQuote());
        values.put("created_at", System.currentTimeMillis());
        // SQLiteDatabase.insert returns -1 on failure, for example when a page with the same id
        // already exists, so a duplicate gives false.
        return db.insert("pages", null, values) != -1;
    }
}
