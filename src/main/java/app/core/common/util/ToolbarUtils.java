/*
 * Adds a back button at the start of an OptionBar. Its click walks the view's context chain to the
 * Activity and calls onBackPressed on it.
 */
package app.core.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import lib.ui.kit.widget.OptionBar;
import mark.via.R;

/**
 * Helpers for a page's top bar.
 */
public final class ToolbarUtils {

    private ToolbarUtils() {
    }

    /** Puts a back arrow first in the bar; it presses Back. */
    public static void setupBack(OptionBar bar, int descriptionRes) {
        ImageButton back = new ImageButton(bar.getContext());
        back.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        back.setBackground(null);
        back.setContentDescription(bar.getContext().getString(descriptionRes));
        back.setOnClickListener(v -> {
            Activity activity = activityOf(v.getContext());
            if (activity != null) activity.onBackPressed();
        });
        // A 48 dp square, for example 144 px at density 3.
        int size = Math.round(48 * bar.getResources().getDisplayMetrics().density);
        bar.addView(back, 0, new LinearLayout.LayoutParams(size, size));
    }

    private static Activity activityOf(Context context) {
        // A view's context may wrap the Activity, for example in a theme wrapper, so each wrapper
        // is unwrapped until an Activity turns up. The result is null when the chain holds none,
        // and the click then does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
