package app.main.common.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.common.fragment.BaseFragment;
import lib.ui.kit.widget.OptionBar;

/**
 * A page with a top OptionBar and the content view that the subclass builds. The bar is handed to
 * onCreateToolbar before the content is built, so onViewCreated can use it.
 */
public class ToolbarFragment extends BaseFragment {

    /** The content under the toolbar. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return new View(requireContext());
    }

    public void onCreateToolbar(OptionBar toolbar) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        TypedValue background = new TypedValue();
        requireContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        root.setBackgroundColor(background.data);
        OptionBar toolbar = new OptionBar(requireContext());
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        onCreateToolbar(toolbar);
        addContent(inflater, root);
        return root;
    }

    /** Adds the views under the toolbar: by default the subclass's content, filling the rest. */
    public void addContent(LayoutInflater inflater, LinearLayout root) {
        root.addView(onCreateView(inflater, root), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
