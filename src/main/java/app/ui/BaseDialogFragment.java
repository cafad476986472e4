package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the app's dialogs: routes the framework callbacks to the hooks that the subclasses
 * override and declares the members they call under those names.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return C1(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        X1(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        T1();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return b3(savedInstanceState);
    }

    public View C1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void X1(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void T1() {
        super.onResume();
    }

    public Dialog b3(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public Context i0() {
        return requireContext();
    }

    public Context A0() {
        return getContext();
    }

    public String Z0(int id) {
        return getString(id);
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

    public void X2() {
        dismiss();
    }

    public Dialog Z2() {
        return getDialog();
    }

    public void H2(Bundle args) {
        setArguments(args);
    }

    public void h3(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
