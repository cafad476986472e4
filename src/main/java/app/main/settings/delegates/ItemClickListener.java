package app.main.settings.delegates;

import android.view.View;

/**
 * A tap on a list row.
 */
public interface ItemClickListener<T> {

    void onItemClick(View v, int position, T item);
}
