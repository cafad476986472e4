package app.core.common.util;

import android.content.Context;
import android.view.View;
import android.view.Window;

import lib.ui.kit.util.ViewUtils;
import mark.via.R;

/**
 * The system bars around a page.
 */
public final class WindowUtils {

    private static final int PADDED = R.id.system_bar_padding;

    private WindowUtils() {
    }

    public static void setStatusBarColor(Context context, int color) {
        Window window = ViewUtils.getWindow(context);
        if (window != null) window.setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Context context, int color) {
        Window window = ViewUtils.getWindow(context);
        if (window != null) window.setNavigationBarColor(color);
    }

    /** Pads the view by the system bars' insets, so nothing of it lies under them. */
    public static void applySystemBarPadding(View view) {
        view.setTag(PADDED, Boolean.TRUE);
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
        view.requestApplyInsets();
    }

    /** Whether applySystemBarPadding pads this view. */
    public static boolean hasSystemBarPadding(View view) {
        return view.getTag(PADDED) != null;
    }
}
