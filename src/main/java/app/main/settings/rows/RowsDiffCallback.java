package app.main.settings.rows;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kit.ui.core.rows.SwitchRow;
import kit.ui.core.rows.ValueRow;

/**
 * Diffs the rows of the display page: the same row is the same class (and id); its content is
 * the same when the rows are equal.
 */
public class RowsDiffCallback extends DiffUtil.Callback {

    private final List<?> oldItems;
    private final List<?> newItems;

    public RowsDiffCallback(List<?> oldItems, List<?> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object oldItem = oldItems.get(oldPosition);
        Object newItem = newItems.get(newPosition);
        if (oldItem instanceof ValueRow && newItem instanceof ValueRow) {
            return ((ValueRow) oldItem).getId() == ((ValueRow) newItem).getId();
        }
        if (oldItem instanceof SwitchRow && newItem instanceof SwitchRow) {
            return ((SwitchRow) oldItem).getId() == ((SwitchRow) newItem).getId();
        }
        return oldItem.getClass() == newItem.getClass();
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return oldItems.get(oldPosition).equals(newItems.get(newPosition));
    }
}
