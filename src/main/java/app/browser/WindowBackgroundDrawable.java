/*
 * Paints the window background in three layers, in this order: a base colour, an optional image
 * inset from the edges, then a filter colour over both. Each setter changes one layer and calls
 * invalidateSelf so the view holding the drawable redraws. withDefaultColor makes a new drawable
 * with the same colour, filter, insets and the same image object, plus a fallback colour for when
 * the colour is 0.
 */
package app.browser;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The window background: a colour (the default colour while it is 0), an optional image inside
 * the insets, and a filter colour over both.
 */
public class WindowBackgroundDrawable extends Drawable {

    private int color;

    private int defaultColor;

    private int filterColor;

    private Drawable image;

    private final Rect insets = new Rect();

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /** A copy of this background that paints the given colour while no colour is set. */
    public WindowBackgroundDrawable withDefaultColor(int defaultColor) {
        WindowBackgroundDrawable copy = new WindowBackgroundDrawable();
        copy.color = color;
        copy.defaultColor = defaultColor;
        copy.filterColor = filterColor;
        copy.image = image;
        copy.insets.set(insets);
        return copy;
    }

    public boolean hasImage() {
        return image != null;
    }

    public void setImage(Drawable image) {
        this.image = image;
        invalidateSelf();
    }

    public void setFilterColor(int filterColor) {
        this.filterColor = filterColor;
        invalidateSelf();
    }

    public void setInsets(int left, int top, int right, int bottom) {
        insets.set(left, top, right, bottom);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // A colour of 0 counts as unset, so the default colour is painted instead.
        canvas.drawColor(color != 0 ? color : defaultColor);
        if (image != null) {
            Rect bounds = getBounds();
            // The image is shrunk by the insets on each side; for example, bounds 0,0,1080,1920
            // with a top inset of 60 and a bottom inset of 120 give 0,60,1080,1800.
            image.setBounds(bounds.left + insets.left, bounds.top + insets.top,
                    bounds.right - insets.right, bounds.bottom - insets.bottom);
            image.draw(canvas);
        }
        // A filter colour of 0 means no filter; any other value is painted over both the colour
        // and the image.
        if (filterColor != 0) {
            canvas.drawColor(filterColor);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
