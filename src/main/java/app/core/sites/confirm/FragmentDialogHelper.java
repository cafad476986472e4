package app.core.sites.confirm;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

/**
 * A plain dialog with the caller's two texts (the message and the confirm button) and Cancel: it
 * guards the saved passwords.
 */
public class FragmentDialogHelper implements DialogHelper {

    private final Fragment fragment;

    public FragmentDialogHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void confirm(String message, String confirmText, ConfirmAction action) {
        if (!fragment.isAdded()) return;
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(message)
                .setPositiveButton(confirmText, (dialog, which) -> action.onConfirmed())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
