/*
 * Binds FileItem rows into a RowLayout: the URL as the title, with no subtitle.
 */
package app.scripts.list.rows;

import android.content.Context;
import android.view.ViewGroup;

import app.main.settings.delegates.BaseDelegate;
import lib.core.ui.holder.RowHolder;
import lib.core.ui.rows.RowLayout;

import java.io.File;

/**
 * Shows a {@link FileItem}: its URL, dimmed while the file is missing.
 */
public class FileItemDelegate extends BaseDelegate<FileItem> {

    @Override
    public RowHolder createViewHolder(Context context, ViewGroup parent) {
        return new RowHolder(new RowLayout(context));
    }

    @Override
    public void bindViewHolder(RowHolder holder, FileItem item) {
        holder.setText(RowLayout.TITLE_ID, item.getUrl());
        holder.setVisible(RowLayout.SUBTITLE_ID, false);
        // Checks the file on disk at each bind instead of reading isPresent: opacity 1 when it
        // exists, 0.5 otherwise.
        holder.setAlpha(RowLayout.TITLE_ID, new File(item.getPath()).exists() ? 1f : .5f);
        bindCommon(holder, item);
    }
}
