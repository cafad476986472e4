package kit.ui.core.rows;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;

/**
 * Shows a {@link SwitchRow}. A tap on the row or its switch calls the click listener; the row is
 * redrawn from the item that the owner builds after the change.
 */
public class SwitchRowBinder extends BaseDelegate<SwitchRow> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        return new RowHolder(RowViews.create(context, true));
    }

    @Override
    public void bindViewHolder(RowHolder holder, SwitchRow item) {
        ((TextView) holder.itemView.findViewById(android.R.id.title)).setText(item.getTitle());
        RowViews.setSummary(holder.itemView, item.getSummary());
        CompoundButton toggle = holder.itemView.findViewById(android.R.id.checkbox);
        toggle.setChecked(item.isChecked());
        bindCommon(holder, item);
        toggle.setOnClickListener(v -> holder.itemView.performClick());
    }
}
