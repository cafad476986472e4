/*
 * Stores suggestions in a SQLite table and rebuilds Suggestion objects from its rows. query reads
 * rows oldest first and recomputes each one's placeholders and signature with Signatures from
 * content and type, without reading the stored signature column. insert writes every stored
 * column, while update writes only title, content, signature and updated_at, so id, type and
 * created_at do not change after insert.
 */
package app.provider.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.core.AppServices;

/**
 * The suggestions, kept in the app database.
 */
public class PageStore {

    /**
     * query reads by these indices: id 0 to updated_at 5; signature is not among them.
     */
    private static final String[] COLUMNS =
            {"id", "title", "content", "type", "created_at", "updated_at"};

    private final SQLiteDatabase db;

    public PageStore(Context context) {
        db = AppServices.database(context);
        // IF NOT EXISTS keeps existing rows; the table is only created on first use.
        db.execSQL("CREATE TABLE IF NOT EXISTS suggestions (id TEXT PRIMARY KEY, title TEXT,"
                + " content TEXT, type INTEGER, signature TEXT, created_at INTEGER, updated_at INTEGER)");
    }

    public Suggestion findById(String id) {
        List<Suggestion> found = query("id = ?", new String[]{id});
        return found.isEmpty() ? null : found.get(0);
    }

    /** All suggestions, oldest first. */
    public List<Suggestion> getAll() {
        return query(null, null);
    }

    public boolean insert(Suggestion suggestion) {
        ContentValues values = toValues(suggestion);
        values.put("id", suggestion.getId());
        values.put("created_at", suggestion.getCreatedAt());
        values.put("type", suggestion.getType());
        return db.insert("suggestions", null, values) != -1;
    }

    public boolean update(String id, Suggestion suggestion) {
        // False when no row has that id; the suggestion's own id field is not consulted.
        return db.update("suggestions", toValues(suggestion), "id = ?", new String[]{id}) > 0;
    }

    private List<Suggestion> query(String selection, String[] args) {
        List<Suggestion> list = new ArrayList<>();
        // created_at orders the rows, and rowid breaks ties between equal timestamps.
        try (Cursor c = db.query("suggestions", COLUMNS, selection, args, null, null, "created_at, rowid")) {
            while (c.moveToNext()) {
                Suggestion s = new Suggestion(c.getInt(3), c.getString(1), c.getString(2));
                s.setId(c.getString(0));
                // Derived on every read, so parsed and signature always match the stored content
                // and type.
                s.setParsed(Signatures.parse(s.getContent(), s.getType()));
                s.setSignature(Signatures.of(s.getParsed()));
                s.setCreatedAt(c.getLong(4));
                s.setUpdatedAt(c.getLong(5));
                list.add(s);
            }
        }
        return list;
    }

    private static ContentValues toValues(Suggestion s) {
        ContentValues values = new ContentValues();
        values.put("title", s.getTitle());
        values.put("content", s.getContent());
        values.put("signature", s.getSignature());
        values.put("updated_at", s.getUpdatedAt());
        return values;
    }
}
