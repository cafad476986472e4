package app.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import lib.ui.kit.widget.OptionBar;

/**
 * A page with a top OptionBar and a RecyclerView that this base creates. The framework's callbacks
 * are routed to the hooks that the subclasses override (onAttach to v1, onCreate to y1,
 * onViewCreated to X1, onHiddenChanged to I1, onResume to T1).
 */
public class BaseListFragment extends Fragment {

    public RecyclerView recyclerView;

    public void onToolbarReady(OptionBar toolbar) {
    }

    private android.widget.TextView emptyText;

    /** Shows "Nothing here" in place of the list while it has no rows. */
    public void showEmptyState(boolean empty) {
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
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
        recyclerView = new RecyclerView(requireContext());
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        emptyText = new android.widget.TextView(requireContext());
        emptyText.setText(mark.via.R.string.list_empty);
        emptyText.setGravity(android.view.Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        onToolbarReady(toolbar);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        v1(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        y1(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        X1(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        I1(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        T1();
    }

    public void v1(Context context) {
    }

    public void y1(Bundle savedInstanceState) {
    }

    public void X1(View view, Bundle savedInstanceState) {
    }

    public void I1(boolean hidden) {
    }

    public void T1() {
    }

    public Context i0() {
        return requireContext();
    }

    public String Z0(int stringRes) {
        return getString(stringRes);
    }

    public String a1(int stringRes, Object... args) {
        return getString(stringRes, args);
    }

    public Bundle y0() {
        return getArguments();
    }

    public FragmentActivity l0() {
        return requireActivity();
    }

    public FragmentActivity u0() {
        return getActivity();
    }

    public LifecycleOwner d1() {
        return getViewLifecycleOwner();
    }

    public FragmentManager N0() {
        return getParentFragmentManager();
    }

    public <I, O> ActivityResultLauncher<I> y2(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return registerForActivityResult(contract, callback);
    }
}
