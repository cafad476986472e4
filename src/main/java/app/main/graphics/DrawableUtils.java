package app.main.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    /**
     * The icon drawable, a copy of its own that can be tinted apart from the others. The key
     * string names the icon and is not read here.
     */
    public static Drawable getIcon(Context context, int drawableRes, int iconKeyStringRes) {
        Drawable icon = context.getDrawable(drawableRes);
        return icon == null ? null : icon.mutate();
    }
}
