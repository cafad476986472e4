package app.main.settings.rows;

import java.util.List;

import kit.ui.core.rows.SwitchRow;
import kit.ui.core.rows.ValueRow;
import lib.core.ui.rows.BaseDiffCallback;

/**
 * Diffs the rows of the display page: the same row is the same class (and id); its content is
 * the same when the rows are equal, as the base compares them.
 */
public class RowsDiffCallback extends BaseDiffCallback {

    public RowsDiffCallback(List<?> oldItems, List<?> newItems) {
        super(oldItems, newItems);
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
}
