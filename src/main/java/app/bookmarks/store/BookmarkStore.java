/*
 * Stores folders and bookmarks as rows of one SQLite table: a folder flag tells them apart, and a
 * parent id links each row into the tree. The root has no row; getFolder builds it on request.
 * Reads go through two private mappers that take a where clause and one of the ORDER strings.
 * Inserts and moves place the row after its siblings through nextPosition. setOrder and
 * importBookmarks each run in a single transaction. The constructor creates the table if it is
 * missing.
 */
package app.bookmarks.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;

/**
 * Folders and bookmarks in the app database, one table: each row has its parent folder and its
 * place among its siblings. Folders and bookmarks are ordered apart.
 */
public class BookmarkStore {

    /** Sort modes: the user's order, that order reversed, by title. */
    private static final String[] ORDER = {"position ASC", "position DESC", "title COLLATE NOCASE ASC"};

    private final SQLiteDatabase db;

    public BookmarkStore(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (id TEXT PRIMARY KEY, parent TEXT NOT NULL,"
                + " title TEXT, url TEXT, folder INTEGER NOT NULL, position INTEGER NOT NULL)");
    }

    public FolderEntry getFolder(String id) {
        // The root folder is built here with ROOT as both its id and its parent and an empty name,
        // since the table holds no row for it.
        if (FolderEntry.isRoot(id)) {
            return new FolderEntry(FolderEntry.ROOT, FolderEntry.ROOT, "");
        }
        // An id that names a bookmark, or no row at all, gives null.
        List<FolderEntry> folders = folders("id = ? AND folder = 1", new String[]{id}, ORDER[0]);
        return folders.isEmpty() ? null : folders.get(0);
    }

    public List<FolderEntry> getFolders() {
        return folders("folder = 1", null, ORDER[0]);
    }

    public List<FolderEntry> getFolders(String parentId, int sortMode) {
        // sortMode indexes ORDER directly, so only 0, 1 and 2 work; any other value throws
        // ArrayIndexOutOfBoundsException.
        return folders("parent = ? AND folder = 1", new String[]{parentId}, ORDER[sortMode]);
    }

    public List<BookmarkEntry> getBookmarks() {
        return bookmarks("folder = 0", null, ORDER[0]);
    }

    public List<BookmarkEntry> getBookmarks(String folderId, int sortMode) {
        return bookmarks("parent = ? AND folder = 0", new String[]{folderId}, ORDER[sortMode]);
    }

    public BookmarkEntry getBookmark(String id) {
        List<BookmarkEntry> list = bookmarks("id = ? AND folder = 0", new String[]{id}, ORDER[0]);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * True only when that exact address is a bookmark directly in the folder; subfolders are not
     * searched.
     */
    public boolean contains(String folderId, String url) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM bookmarks WHERE parent = ? AND url = ? AND folder = 0",
                new String[]{folderId, url})) {
            return c.moveToFirst();
        }
    }

    public String addFolder(String parentId, String name) {
        return insert(null, parentId, name, null, true);
    }

    public String addBookmark(String folderId, String title, String url) {
        return insert(null, folderId, title, url, false);
    }

    /** Sets a row's title and, for a bookmark, its address. */
    public void update(String id, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // A null url leaves the stored address as it was, so a folder can be renamed without
        // gaining one.
        if (url != null) {
            values.put("url", url);
        }
        db.update("bookmarks", values, "id = ?", new String[]{id});
    }

    /** Moves a row to the end of another folder. */
    public void move(String id, String parentId) {
        ContentValues values = new ContentValues();
        values.put("parent", parentId);
        // Computed from the target's current children before the parent changes; a move within the
        // same folder also puts the row last there.
        values.put("position", nextPosition(parentId));
        db.update("bookmarks", values, "id = ?", new String[]{id});
    }

    /** Gives the rows the order of the list. */
    public void setOrder(List<String> ids) {
        db.beginTransaction();
        try {
            // The list index becomes the position: [b, a] stores b at 0 and a at 1.
            for (int i = 0; i < ids.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("position", i);
                db.update("bookmarks", values, "id = ?", new String[]{ids.get(i)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes a bookmark, or a folder with everything in it. */
    public void delete(String id) {
        // Subfolders are deleted first, depth first, so every level's bookmarks go with them
        // before this folder's own row.
        for (FolderEntry child : getFolders(id, 0)) {
            delete(child.getId());
        }
        // Matches the row itself, whether folder or bookmark, plus the bookmarks directly inside
        // it; the recursion above already removed the subfolders.
        db.delete("bookmarks", "id = ? OR (parent = ? AND folder = 0)", new String[]{id, id});
    }

    /** Adds the folders (parents first) and bookmarks of an imported file; returns the bookmarks added. */
    public int importBookmarks(Pair<List<FolderEntry>, List<BookmarkEntry>> data) {
        db.beginTransaction();
        try {
            // Folders go in before bookmarks and in list order, so a parent's row exists before
            // its children take positions. If any insertOrThrow fails, for example on a duplicate
            // id, the exception skips setTransactionSuccessful and the whole import rolls back.
            for (FolderEntry folder : data.first) {
                insert(folder.getId(), folder.getParentId(), folder.getName(), null, true);
            }
            for (BookmarkEntry bookmark : data.second) {
                insert(bookmark.getId(), bookmark.getFolderId(), bookmark.getTitle(), bookmark.getUrl(), false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only when every insert succeeded, so this equals the number of bookmarks
        // written.
        return data.second.size();
    }

    private String insert(String id, String parentId, String title, String url, boolean folder) {
        ContentValues values = new ContentValues();
        values.put("id", id != null ? id : UUID.randomUUID().toString());
        // A null parent files the row under the root.
        values.put("parent", parentId == null ? FolderEntry.ROOT : parentId);
        values.put("title", title);
        values.put("url", url);
        values.put("folder", folder ? 1 : 0);
        // Read back from values, so a null parent uses ROOT here as well.
        values.put("position", nextPosition(values.getAsString("parent")));
        db.insertOrThrow("bookmarks", null, values);
        return values.getAsString("id");
    }

    private int nextPosition(String parentId) {
        // MAX over no rows is NULL, so COALESCE starts an empty folder at 0; with positions 0 to 4
        // the next one is 5.
        try (Cursor c = db.rawQuery("SELECT COALESCE(MAX(position), -1) + 1 FROM bookmarks WHERE parent = ?",
                new String[]{parentId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private List<FolderEntry> folders(String where, String[] args, String order) {
        List<FolderEntry> list = new ArrayList<>();
        // The column indexes read below follow the order of this projection.
        try (Cursor c = db.query("bookmarks", new String[]{"id", "parent", "title"}, where, args, null, null, order)) {
            while (c.moveToNext()) {
                list.add(new FolderEntry(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        return list;
    }

    private List<BookmarkEntry> bookmarks(String where, String[] args, String order) {
        List<BookmarkEntry> list = new ArrayList<>();
        try (Cursor c = db.query("bookmarks", new String[]{"id", "parent", "title", "url"}, where, args, null, null, order)) {
            while (c.moveToNext()) {
                list.add(new BookmarkEntry(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return list;
    }
}
