package app.core.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

/**
 * A page without a toolbar of its own. Subclasses build their view in C1 and set it up in X1.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return C1(inflater, container, savedInstanceState);
    }

    /** Called from onCreateView. */
    public View C1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        X1(view, savedInstanceState);
    }

    /** Called from onViewCreated. */
    public void X1(View view, Bundle savedInstanceState) {
    }

    public Context i0() {
        return requireContext();
    }

    public String Z0(int resId) {
        return getString(resId);
    }

    public Bundle y0() {
        return getArguments();
    }

    public LifecycleOwner d1() {
        return getViewLifecycleOwner();
    }

    public FragmentManager N0() {
        return getParentFragmentManager();
    }

    public boolean j1() {
        return isHidden();
    }
}
