package app.bookmarks.ui;

import app.browser.data.bookmark.BookmarkEntry;
import app.browser.data.bookmark.FolderEntry;

/**
 * A row of the bookmark list: a folder or a bookmark. The parent row is the fixed first row of a
 * subfolder that leads to the parent folder; it can't be selected or moved.
 */
public class ListRow {

    private final FolderEntry folder;
    private final BookmarkEntry bookmark;
    private final boolean parentRow;

    private ListRow(FolderEntry folder, BookmarkEntry bookmark, boolean parentRow) {
        this.folder = folder;
        this.bookmark = bookmark;
        this.parentRow = parentRow;
    }

    public static ListRow of(FolderEntry folder) {
        return new ListRow(folder, null, false);
    }

    public static ListRow of(BookmarkEntry bookmark) {
        return new ListRow(null, bookmark, false);
    }

    public static ListRow parentOf(FolderEntry parent) {
        return new ListRow(parent, null, true);
    }

    public boolean isParentRow() {
        return parentRow;
    }

    public FolderEntry getFolder() {
        return folder;
    }

    public BookmarkEntry getBookmark() {
        return bookmark;
    }

    public String getId() {
        return folder != null ? folder.getId() : bookmark.getId();
    }

    public String getTitle() {
        return folder != null ? folder.getName() : bookmark.getTitle();
    }

    public String getUrl() {
        return bookmark != null ? bookmark.getUrl() : null;
    }
}
