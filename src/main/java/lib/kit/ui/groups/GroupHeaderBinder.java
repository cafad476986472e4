/*
 * Builds a plain TextView row in code and sets a GroupHeader's title into it; bindViewHolder casts
 * the holder's itemView back to that TextView.
 */
package lib.kit.ui.groups;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;

/**
 * Shows a {@link GroupHeader}'s title; the row is not clickable.
 */
public class GroupHeaderBinder extends BaseDelegate<GroupHeader> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        // 16dp in px, cut to an int: the full value on the sides, half above and a quarter below,
        // e.g. 42 px at density 2.625 gives 42, 21 and 10.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 4);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }

    @Override
    public void bindViewHolder(RowHolder holder, GroupHeader item) {
        ((TextView) holder.itemView).setText(item.getTitle());
    }
}
