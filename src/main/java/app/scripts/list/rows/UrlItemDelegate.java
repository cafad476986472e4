/*
 * Binds a UrlItem into a generic row, with the pattern as the title and no subtitle, dimming the
 * script's own lines so user-added patterns stand out.
 */
package app.scripts.list.rows;

import android.content.Context;
import android.view.ViewGroup;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;
import lib.core.ui.rows.RowLayout;

/**
 * Shows a {@link UrlItem}: the pattern, and whether the user added it.
 */
public class UrlItemDelegate extends BaseDelegate<UrlItem> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        return new RowHolder(new RowLayout(context));
    }

    @Override
    public void bindViewHolder(RowHolder holder, UrlItem item) {
        holder.setText(RowLayout.TITLE_ID, item.getUrl());
        holder.setVisible(RowLayout.SUBTITLE_ID, false);
        // Own lines at 0.7 alpha, user-added ones fully opaque.
        holder.setAlpha(RowLayout.TITLE_ID, item.isUserAdded() ? 1f : .7f);
        bindCommon(holder, item);
    }
}
