package lib.common.android.util;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class FragmentUtils {

    /** Shows the dialog in the fragment manager that the host lives in. */
    public static void show(Fragment host, Class<? extends DialogFragment> dialog, Bundle args) {
        host.getParentFragmentManager().beginTransaction().add(dialog, args, dialog.getName()).commit();
    }

    /** Detached, removing, or without a view. */
    public static boolean isInactive(Fragment fragment) {
        return !fragment.isAdded() || fragment.isRemoving() || fragment.getView() == null;
    }

    /** A page can't be swiped away while pages of its own are open over it. */
    public static boolean isSwipeLocked(Fragment fragment) {
        return fragment.getChildFragmentManager().getBackStackEntryCount() > 0;
    }
}
