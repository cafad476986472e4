package lib.core.ui.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import mark.via.R;

/**
 * Opens a page (fragment) in the browser's overlay container, on the back stack, so Back closes it.
 */
public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    public static void open(Fragment from, Class<? extends Fragment> page) {
        open(from, page, null);
    }

    public static void open(Fragment from, Class<? extends Fragment> page, Bundle args) {
        open(from.getParentFragmentManager(), page, args);
    }

    public static void open(FragmentManager manager, Class<? extends Fragment> page, Bundle args) {
        manager.beginTransaction()
                .replace(R.id.overlay_container, page, args)
                .addToBackStack(page.getName())
                .commit();
    }
}
