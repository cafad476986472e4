package app.core.data.sites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lib.kit.net.UrlUtils;

/**
 * The saved sites and passwords, in the app database's table "sites".
 */
public class SiteRepository {

    private static final String COLUMNS = "id, host, name, secret";

    private final SQLiteDatabase db;

    public SiteRepository(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS sites (id TEXT PRIMARY KEY, host TEXT NOT NULL,"
                + " name TEXT NOT NULL, secret TEXT NOT NULL, updated INTEGER NOT NULL)");
    }

    /** Every site, in a mutable list. */
    public List<SiteItem> getAll() {
        return query(null, null);
    }

    /** The sites whose host or user name contains the query. */
    public List<SiteItem> findByQuery(String query) {
        String like = "%" + query + "%";
        return query("host LIKE ? OR name LIKE ?", new String[]{like, like});
    }

    /** The sites saved for the host of this URL ("www." aside). */
    public List<SiteItem> findByUrl(String url) {
        return query("host = ?", new String[]{UrlUtils.Companion.getDomain(url)});
    }

    public SiteItem findById(String id) {
        List<SiteItem> found = query("id = ?", new String[]{id});
        return found.isEmpty() ? null : found.get(0);
    }

    public SiteItem getById(String id) {
        return findById(id);
    }

    public SiteItem getWithCredentials(String id) {
        return findById(id);
    }

    /** The store itself has no lock: reading the sites is guarded where they are used (DialogHelper). */
    public boolean isLocked() {
        return false;
    }

    public boolean isEmpty() {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sites", null)) {
            return !c.moveToFirst() || c.getLong(0) == 0;
        }
    }

    public boolean delete(String id) {
        return db.delete("sites", "id = ?", new String[]{id}) > 0;
    }

    /** Stores the site under its id, or under a new id when it has none; returns the id. */
    public String save(SiteItem site) {
        String id = site.getId() != null ? site.getId() : UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("host", site.getGroup());
        values.put("name", site.getName());
        values.put("secret", site.getSecret());
        values.put("updated", System.currentTimeMillis());
        db.insertWithOnConflict("sites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /** What a page's login form sent: updates the site with that user name on the URL's host, else adds one. */
    public String saveLogin(String url, String name, String secret) {
        String host = UrlUtils.Companion.getDomain(url);
        List<SiteItem> found = query("host = ? AND name = ?", new String[]{host, name});
        String id = found.isEmpty() ? null : found.get(0).getId();
        return save(new SiteItem(id, host, name, secret));
    }

    private List<SiteItem> query(String where, String[] args) {
        List<SiteItem> list = new ArrayList<>();
        try (Cursor c = db.query("sites", COLUMNS.split(", "), where, args, null, null, "host, name")) {
            while (c.moveToNext()) {
                list.add(new SiteItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return list;
    }
}
