package app.provider.ui.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * Runs work on the main thread for a fragment that is still on screen.
 */
public final class RunUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RunUtils() {
    }

    public static void runIfActive(Fragment fragment, Runnable action) {
        MAIN.post(() -> {
            if (fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null) {
                action.run();
            }
        });
    }
}
