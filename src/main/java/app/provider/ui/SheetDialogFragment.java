package app.provider.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * A sheet shown as a dialog in the style that {@link #getDialogStyle()} gives. Subclasses set it
 * up in y1 (onCreate) and T1 (onResume).
 */
public class SheetDialogFragment extends DialogFragment {

    public int getDialogStyle() {
        return STYLE_NORMAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(getDialogStyle(), 0);
        y1(savedInstanceState);
    }

    /** Called from onCreate. */
    public void y1(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        T1();
    }

    /** Called from onResume. */
    public void T1() {
    }

    public Context i0() {
        return requireContext();
    }

    public Bundle y0() {
        return getArguments();
    }

    public LifecycleOwner d1() {
        return getViewLifecycleOwner();
    }

    public FragmentManager z0() {
        return getChildFragmentManager();
    }

    public Lifecycle f() {
        return getLifecycle();
    }

    public FragmentManager N0() {
        return getParentFragmentManager();
    }

    public void X2() {
        dismiss();
    }

    public Dialog Z2() {
        return getDialog();
    }

    public int a3() {
        return getTheme();
    }

    public View C2() {
        return requireView();
    }

    public void H2(Bundle args) {
        setArguments(args);
    }
}
