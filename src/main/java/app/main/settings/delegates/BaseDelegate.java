package app.main.settings.delegates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import lib.core.ui.holder.RowHolder;

/**
 * Creates and binds the rows of one item type in a {@link toolkit.ui.lib.list.TypedAdapter}.
 */
public abstract class BaseDelegate<T> {

    /** A long press on a list row; true when it was handled. */
    public interface ItemLongClickListener<T> {
        boolean onItemLongClick(View v, int position, T item);
    }

    private ItemClickListener<T> clickListener;
    private ItemLongClickListener<T> longClickListener;

    public abstract RowHolder createViewHolder(Context context, ViewGroup parent);

    public abstract void bindViewHolder(RowHolder holder, T item);

    /** Wires the row's click and long click to the listeners. */
    public void bindCommon(RowHolder holder, T item) {
        holder.itemView.setOnClickListener(clickListener == null ? null
                : v -> clickListener.onItemClick(v, holder.getAdapterPosition(), item));
        holder.itemView.setOnLongClickListener(longClickListener == null ? null
                : v -> longClickListener.onItemLongClick(v, holder.getAdapterPosition(), item));
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener<T> listener) {
        this.longClickListener = listener;
    }
}
