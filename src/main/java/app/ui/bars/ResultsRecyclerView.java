/*
 * A RecyclerView built from a Context alone, with no behaviour of its own.
 */
package app.ui.bars;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a ResultsPanel.
 */
public class ResultsRecyclerView extends RecyclerView {

    public ResultsRecyclerView(Context context) {
        super(context);
    }
}
