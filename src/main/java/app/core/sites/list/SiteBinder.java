/*
 * Creates each site row in code as a single TextView and fills it with the site's user name.
 */
package app.core.sites.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.data.sites.SiteItem;
import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;

/**
 * A site row: the user name.
 */
public class SiteBinder extends BaseDelegate<SiteItem> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        // 16 dp in pixels; at a density of 2.0 this is 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        // Vertical padding is three quarters of the side padding: 12 dp, or 24 px at a density of
        // 2.0.
        view.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }

    @Override
    public void bindViewHolder(RowHolder holder, SiteItem item) {
        bindCommon(holder, item);
        ((TextView) holder.itemView).setText(item.getName());
    }
}
