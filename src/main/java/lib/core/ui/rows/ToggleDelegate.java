/*
 * Creates the row view for a ToggleRow as a single TextView built in code. On bind it fills in the
 * title and the start icon, then hands the holder to the shared base binding.
 */
package lib.core.ui.rows;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;
import lib.ui.kit.util.ViewUtils;

/**
 * Shows a {@link ToggleRow}: its icon before its title.
 */
public class ToggleDelegate extends BaseDelegate<ToggleRow> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        // One 16dp value serves as padding on all sides and as the gap between icon and text.
        int padding = ViewUtils.dpToPx(context, 16);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }

    @Override
    public void bindViewHolder(RowHolder holder, ToggleRow item) {
        TextView view = (TextView) holder.itemView;
        view.setText(item.getTitle());
        ViewUtils.setStartDrawable(view, item.getIcon());
        // Called last, after this row's own text and icon are set.
        bindCommon(holder, item);
    }
}
