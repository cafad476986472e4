package lib.ui.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/** Tints drawables; a null drawable is left alone. */
public class Drawables {

    public static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
