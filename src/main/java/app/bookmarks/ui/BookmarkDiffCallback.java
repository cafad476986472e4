package app.bookmarks.ui;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Diff of two bookmark lists: rows are the same item when they hold the same folder or bookmark.
 */
public class BookmarkDiffCallback extends DiffUtil.Callback {

    private final List<?> oldRows;
    private final List<?> newRows;

    public BookmarkDiffCallback(List<?> oldRows, List<?> newRows) {
        this.oldRows = oldRows;
        this.newRows = newRows;
    }

    @Override
    public int getOldListSize() {
        return oldRows.size();
    }

    @Override
    public int getNewListSize() {
        return newRows.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        ListRow a = (ListRow) oldRows.get(oldPosition);
        ListRow b = (ListRow) newRows.get(newPosition);
        return a.isChecked() == b.isChecked() && (a.getFolder() != null) == (b.getFolder() != null)
                && Objects.equals(a.getId(), b.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        ListRow a = (ListRow) oldRows.get(oldPosition);
        ListRow b = (ListRow) newRows.get(newPosition);
        return Objects.equals(a.getTitle(), b.getTitle()) && Objects.equals(a.getUrl(), b.getUrl());
    }
}
