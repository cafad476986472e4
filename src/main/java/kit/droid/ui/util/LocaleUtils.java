/*
 * Reports whether the context's current configuration lays views out right to left, by comparing
 * its layout direction with View.LAYOUT_DIRECTION_RTL.
 */
package kit.droid.ui.util;

import android.content.Context;
import android.view.View;

/**
 * Layout direction of the current locale.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
