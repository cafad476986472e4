package lib.common.android.util;

public class FragmentUtils {

    /** Shows the dialog in the fragment manager that the host lives in. */
    public static void show(androidx.fragment.app.Fragment host, Class<? extends androidx.fragment.app.DialogFragment> dialog,
                            android.os.Bundle args) {
        host.getParentFragmentManager().beginTransaction().add(dialog, args, dialog.getName()).commit();
    }

    /** Detached, removing, or without a view. */
    public static boolean isInactive(androidx.fragment.app.Fragment fragment) {
        return !fragment.isAdded() || fragment.isRemoving() || fragment.getView() == null;
    }

    /** A page can't be swiped away while pages of its own are open over it. */
    public static boolean isSwipeLocked(androidx.fragment.app.Fragment fragment) {
        return fragment.getChildFragmentManager().getBackStackEntryCount() > 0;
    }
}
