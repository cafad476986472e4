package app.core.sites.confirm;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

/**
 * A plain dialog with the caller's two texts (the message and the confirm button) and Cancel: the
 * stand-in for the device lock (a sign-in service) that guards saved passwords.
 */
public class FragmentDialogHelper implements DialogHelper {

    private final Fragment fragment;

    public FragmentDialogHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void confirm(String text1, String text2, ConfirmAction action) {
        if (!fragment.isAdded()) return;
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(text1)
                .setPositiveButton(text2, (dialog, which) -> action.onConfirmed())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
