/*
 * Each preview row is a centred, padded TextView. Binding looks up the item's mode and delay index
 * in string arrays, joins them with a middle dot, and appends the full refresh label only when it
 * is on.
 */
package app.main.settings.rows;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;
import mark.via.R;

/**
 * Shows the preview row: the chosen mode and delay, and whether full refresh is on.
 */
public class PreviewBinder extends BaseDelegate<PreviewItem> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        // Converts 16 dp to pixels; at density 2.0 this is 32 px.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }

    @Override
    public void bindViewHolder(RowHolder holder, PreviewItem item) {
        Context context = holder.itemView.getContext();
        // getMode and getDelayIndex index straight into these arrays, so they must be below the
        // arrays' lengths.
        String[] modes = context.getResources().getStringArray(R.array.display_modes);
        // Example: mode 1, delay 0 and full refresh on give modes[1] · delays[0] · the full
        // refresh label.
        String[] delays = context.getResources().getStringArray(R.array.delays);
        ((TextView) holder.itemView).setText(modes[item.getMode()] + " · " + delays[item.getDelayIndex()]
                + (item.isFullRefreshOn() ? " · " + context.getString(R.string.full_refresh) : ""));
    }
}
