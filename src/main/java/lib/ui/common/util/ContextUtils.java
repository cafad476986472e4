/*
 * Reports whether the app currently holds the named permission, through
 * Context.checkSelfPermission.
 */
package lib.ui.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
