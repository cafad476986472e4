package app.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import kit.ui.core.util.ThemeUtils;

/**
 * The sizes, colours and motion that the app's views share.
 */
public class TextTheme {

    /** Body text size, in px. */
    public static float getTextSize(Context context) {
        return sp(context, 16);
    }

    public static int textColor(Context context) {
        return ThemeUtils.resolveColor(context, android.R.attr.textColorPrimary);
    }

    public static int highlightColor(Context context) {
        return ThemeUtils.resolveColor(context, android.R.attr.colorAccent);
    }

    public static int iconTint(Context context) {
        return ThemeUtils.resolveColor(context, android.R.attr.textColorSecondary);
    }

    /** In px. */
    public static float titleTextSize(Context context) {
        return sp(context, 16);
    }

    /** In px. */
    public static float inputTextSize(Context context) {
        return sp(context, 16);
    }

    public static int labelColor(Context context) {
        return ThemeUtils.resolveColor(context, android.R.attr.textColorSecondary);
    }

    /** A text style: its size in px. */
    public static float inputTextStyle(Context context) {
        return sp(context, 16);
    }

    /** The text style of a chip: its size in px. */
    public static float chipTextStyle(Context context) {
        return sp(context, 14);
    }

    /** The background of a chip: a rounded box a little darker than the page. */
    public static Drawable backgroundOf(Context context) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(0x1F808080);
        box.setCornerRadius(sp(context, 8));
        return box;
    }

    public static int getAccentColor(Context context) {
        return ThemeUtils.resolveColor(context, android.R.attr.colorAccent);
    }

    public static int linkColor(Context context) {
        return ThemeUtils.resolveColor(context, android.R.attr.colorAccent);
    }

    /** A text style: its size in px. */
    public static float linkTextStyle(Context context) {
        return sp(context, 14);
    }

    /** A text style: its size in px. */
    public static float getBodyStyle(Context context) {
        return sp(context, 16);
    }

    public static Interpolator interpolator() {
        return new DecelerateInterpolator();
    }

    public static int getBackgroundColor(Context context) {
        return ThemeUtils.resolveColor(context, android.R.attr.colorBackground);
    }

    /** A bar in the theme's accent colour over a clear track. */
    public static Drawable getProgressDrawable(Context context) {
        int accent = ThemeUtils.resolveColor(context, android.R.attr.colorAccent);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),
                new ClipDrawable(new ColorDrawable(accent), Gravity.START, ClipDrawable.HORIZONTAL)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    private static float sp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                context.getResources().getDisplayMetrics());
    }
}
