/*
 * Creates a value row's view without a switch and fills in its title and value.
 */
package kit.ui.core.rows;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;

/**
 * Shows a {@link ValueRow}: its title and, below it, its value.
 */
public class ValueRowBinder extends BaseDelegate<ValueRow> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        return new RowHolder(RowViews.create(context, false));
    }

    @Override
    public void bindViewHolder(RowHolder holder, ValueRow item) {
        ((TextView) holder.itemView.findViewById(android.R.id.title)).setText(item.getTitle());
        // The value goes in the summary slot, which is hidden when the value is null or empty.
        RowViews.setSummary(holder.itemView, item.getValue());
        bindCommon(holder, item);
    }
}
