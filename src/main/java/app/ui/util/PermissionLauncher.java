package app.ui.util;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * Asks for a permission; the callback runs once it is granted.
 */
public final class PermissionLauncher {

    private PermissionLauncher() {
    }

    /** Call while the fragment is created (e.g. in a field initialiser). */
    public static ActivityResultLauncher<String> register(Fragment fragment, Runnable onGranted) {
        return fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) onGranted.run();
        });
    }
}
