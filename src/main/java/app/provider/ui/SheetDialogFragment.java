package app.provider.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.ui.BaseDialogFragment;

/**
 * A sheet shown as a dialog in the style that {@link #getDialogStyle()} gives. Subclasses set it
 * up in y1 (onCreate) and T1 (onResume, after calling super.T1()).
 */
public class SheetDialogFragment extends BaseDialogFragment {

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

    public FragmentManager z0() {
        return getChildFragmentManager();
    }

    public Lifecycle f() {
        return getLifecycle();
    }

    public int a3() {
        return getTheme();
    }

    public View C2() {
        return requireView();
    }
}
