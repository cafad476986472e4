/*
 * Compares old and new ListRow lists for a RecyclerView diff. Rows match when they are of the same
 * kind and share an id, and they count as unchanged when the title and address are equal.
 */
package app.bookmarks.ui;

import java.util.List;
import java.util.Objects;

import lib.core.ui.rows.BaseDiffCallback;

/**
 * Diff of two bookmark lists: rows are the same item when they hold the same folder or bookmark.
 */
public class BookmarkDiffCallback extends BaseDiffCallback {

    public BookmarkDiffCallback(List<?> oldRows, List<?> newRows) {
        super(oldRows, newRows);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        ListRow a = (ListRow) oldItems.get(oldPosition);
        ListRow b = (ListRow) newItems.get(newPosition);
        // The parent row, folder rows and bookmark rows never match one another, even when their
        // ids are equal.
        return a.isParentRow() == b.isParentRow() && (a.getFolder() != null) == (b.getFolder() != null)
                && Objects.equals(a.getId(), b.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        ListRow a = (ListRow) oldItems.get(oldPosition);
        ListRow b = (ListRow) newItems.get(newPosition);
        // Only the title and address decide whether a matched row is rebound.
        return Objects.equals(a.getTitle(), b.getTitle()) && Objects.equals(a.getUrl(), b.getUrl());
    }
}
