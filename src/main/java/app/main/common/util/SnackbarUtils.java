package app.main.common.util;

import lib.ui.kit.widget.OptionBar;

/** Sets the title of a page's OptionBar. */
public class SnackbarUtils {

    public static void setTitle(OptionBar bar, int stringRes) {
        bar.setTitle(bar.getContext().getString(stringRes));
    }

    public static void setTitle(OptionBar bar, String title) {
        bar.setTitle(title);
    }
}
