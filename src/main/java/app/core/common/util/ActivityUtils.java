package app.core.common.util;

import android.app.Activity;
import android.widget.Toast;

import mark.via.R;

/**
 * Activity-wide reactions.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** The user refused a permission: says that the job needs it. */
    public static void onPermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.no_permission, Toast.LENGTH_SHORT).show();
    }
}
