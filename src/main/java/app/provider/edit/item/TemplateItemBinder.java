/*
 * Shows each TemplateItem as a single text row: the placeholder, two spaces, then its description.
 */
package app.provider.edit.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;

/**
 * A placeholder row: the placeholder, then what it stands for.
 */
public class TemplateItemBinder extends BaseDelegate<TemplateItem> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        // 12 dp in pixels, e.g. 36 px at density 3, which gives 36 px at the sides and 18 px at
        // top and bottom.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }

    /**
     * e.g. "{{input}}  the user's text".
     */
    @Override
    public void bindViewHolder(RowHolder holder, TemplateItem item) {
        ((TextView) holder.itemView).setText(item.getPlaceholder() + "  " + item.getDescription());
        bindCommon(holder, item);
    }
}
