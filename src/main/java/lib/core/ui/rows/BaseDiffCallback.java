package lib.core.ui.rows;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares two lists of rows; subclasses compare their own row types in areContentsTheSame and
 * areItemsTheSame and leave the others to this class, which compares them with equals.
 */
public abstract class BaseDiffCallback extends DiffUtil.Callback {

    protected final List<?> oldItems;
    protected final List<?> newItems;

    public BaseDiffCallback(List<?> oldItems, List<?> newItems) {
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
    public boolean areContentsTheSame(int oldPos, int newPos) {
        return oldItems.get(oldPos).equals(newItems.get(newPos));
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        return oldItems.get(oldPos).equals(newItems.get(newPos));
    }
}
