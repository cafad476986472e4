/*
 * Tracks the selected row positions in a sorted set, along with a selection-mode flag, and reports
 * changes to one optional listener. Each method that changes the set calls changed() to send the
 * new count. setActive(false) clears the selection first, so the listener hears the count drop to
 * 0 before it hears of the mode change. moveItem shifts the marks so they follow a dragged row.
 */
package lib.common.android.selection;

import java.util.TreeSet;

/**
 * Which rows of a list are selected, by position, and whether selection mode is on.
 */
public class SelectionController {

    public interface Listener {
        void onSelectionChanged(int count);

        void onActiveChanged(boolean active);
    }

    /**
     * Sorted, so range operations and ordered position lists come straight from the set.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private boolean active;
    private Listener listener;

    public void setOnChangeListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return active;
    }

    /** Turning selection mode off clears the selection. */
    public void setActive(boolean active) {
        // Setting the same state again does nothing and calls no listener.
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (!active && !selected.isEmpty()) {
            clear();
        }
        if (listener != null) {
            listener.onActiveChanged(active);
        }
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggle(int position) {
        setSelected(position, !isSelected(position));
    }

    /** Returns true when the row's state changed. */
    public boolean setSelected(int position, boolean select) {
        // add and remove return false when the position is already in the asked state, so the
        // listener hears only real changes.
        boolean changed = select ? selected.add(position) : selected.remove(position);
        if (changed) {
            changed();
        }
        return changed;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** The selected positions, ascending, or descending (for deleting rows one after another). */
    public int[] getSelectedPositions(boolean descending) {
        int[] positions = new int[selected.size()];
        int i = 0;
        // For {1, 4, 7}, descending gives [7, 4, 1]; removing rows in that order keeps the lower
        // positions valid.
        for (int position : descending ? selected.descendingSet() : selected) {
            positions[i++] = position;
        }
        return positions;
    }

    public void selectRange(int from, int count) {
        // Selects from through from + count - 1, and notifies even when every one of them was
        // already selected.
        for (int i = from; i < from + count; i++) {
            selected.add(i);
        }
        changed();
    }

    public void deselectRange(int from, int count) {
        // subSet excludes its upper end, so from 3 with count 2 clears 3 and 4.
        selected.subSet(from, from + count).clear();
        changed();
    }

    public void selectAll(int[] positions) {
        for (int position : positions) {
            selected.add(position);
        }
        // Notifies once after the whole array, whether or not anything changed.
        changed();
    }

    public void deselectAll(int[] positions) {
        for (int position : positions) {
            selected.remove(position);
        }
        changed();
    }

    public void clear() {
        selected.clear();
        changed();
    }

    /** Keeps a row's mark with it when the row is dragged from one position to another. */
    public void moveItem(int from, int to) {
        // Takes the dragged row's mark out first so its old position is not shifted with the
        // others.
        boolean mark = selected.remove(from);
        // Rows between the two positions move one step toward the freed slot: down by one when
        // dragging forward, up by one when dragging back.
        int step = from < to ? -1 : 1;
        // The view is copied to an array because the loop edits the set it comes from. Going
        // outward from the freed slot lands each shifted position on a spot already cleared: for
        // {2, 4, 5}, moving 2 to 5 turns 4 into 3 and 5 into 4, then marks 5, giving {3, 4, 5}.
        for (Integer position : from < to ? selected.subSet(from, true, to, true).toArray(new Integer[0])
                : selected.descendingSet().subSet(from, true, to, true).toArray(new Integer[0])) {
            selected.remove(position);
            selected.add(position + step);
        }
        if (mark) {
            selected.add(to);
        }
    }

    private void changed() {
        if (listener != null) {
            listener.onSelectionChanged(selected.size());
        }
    }
}
