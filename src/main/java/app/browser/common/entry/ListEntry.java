package app.browser.common.entry;

import app.browser.data.bookmark.BookmarkEntry;

/**
 * A bookmark to open, with how to open it: 0 in the current tab, 2 in a new tab, 1 and 3 in a
 * background tab.
 */
public class ListEntry {

    public final BookmarkEntry bookmark;
    public final int openMode;

    public ListEntry(BookmarkEntry bookmark, int openMode) {
        this.bookmark = bookmark;
        this.openMode = openMode;
    }
}
