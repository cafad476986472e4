package app.common.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.common.fragment.ToolbarFragment;
import lib.ui.kit.widget.OptionBar;
import mark.via.R;

/**
 * A page with a top OptionBar and a RecyclerView that this base creates.
 */
public class BaseListFragment extends ToolbarFragment {

    public RecyclerView recyclerView;

    public void onToolbarReady(OptionBar toolbar) {
    }

    private TextView emptyText;

    /** Shows "Nothing here" in place of the list while it has no rows. */
    public void showEmptyState(boolean empty) {
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateToolbar(OptionBar toolbar) {
        super.onCreateToolbar(toolbar);
        onToolbarReady(toolbar);
    }

    /** The list and, in its place while it is empty, the empty text. */
    @Override
    public void addContent(LayoutInflater inflater, LinearLayout root) {
        recyclerView = new RecyclerView(requireContext());
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        emptyText = new TextView(requireContext());
        emptyText.setText(R.string.list_empty);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
