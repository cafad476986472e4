/*
 * Stores two colours through chained setters and builds a two-layer drawable with the base colour
 * below the overlay; a colour never set stays 0, which draws as fully transparent.
 */
package web.ui.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A drawable of a base colour with a second colour over it.
 */
public class DrawableBuilder {

    private int baseColor;

    private int overlayColor;

    public DrawableBuilder baseColor(int color) {
        baseColor = color;
        return this;
    }

    public DrawableBuilder overlayColor(int color) {
        overlayColor = color;
        return this;
    }

    public Drawable build() {
        return new LayerDrawable(new Drawable[]{new ColorDrawable(baseColor), new ColorDrawable(overlayColor)});
    }
}
