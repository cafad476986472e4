package app.core.sites.list;

import android.graphics.Color;

import app.core.data.sites.SiteItem;
import lib.common.android.selection.SelectionController;
import lib.core.ui.holder.RowHolder;

/**
 * A site row that shows whether it is selected while selection mode is on.
 */
public class SelectableSiteBinder extends SiteBinder {

    private SelectionController selection;
    private ItemLongClickListener<SiteItem> longClickListener;

    public void setSelectionModel(SelectionController selection) {
        this.selection = selection;
    }

    @Override
    public void setOnItemLongClickListener(ItemLongClickListener<SiteItem> listener) {
        super.setOnItemLongClickListener(listener);
        longClickListener = listener;
    }

    @Override
    public void bindViewHolder(RowHolder holder, SiteItem item) {
        super.bindViewHolder(holder, item);
        boolean selected = selection != null && selection.isActive()
                && selection.isSelected(holder.getAdapterPosition());
        holder.itemView.setActivated(selected);
        holder.itemView.setBackgroundColor(selected ? 0x332196F3 : Color.TRANSPARENT);
        // A long press is always consumed, so the tap that ends it does not open the editor too.
        if (longClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                longClickListener.onItemLongClick(v, holder.getAdapterPosition(), item);
                return true;
            });
        }
    }
}
