package app.ui.effects;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

/**
 * Blurs the content behind the loading overlay, where the platform can (API 31 on).
 */
public class BlurHelper {

    private static final float RADIUS = 24f;

    private static boolean enabled;

    public static void setBlurEnabled(View root, boolean blurEnabled) {
        enabled = blurEnabled;
    }

    /** Returns true if the content (and the background image, if any) is blurred now. */
    public static boolean applyBlur(View content, ImageView background) {
        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        RenderEffect blur = RenderEffect.createBlurEffect(RADIUS, RADIUS, Shader.TileMode.CLAMP);
        content.setRenderEffect(blur);
        if (background != null) {
            background.setRenderEffect(blur);
        }
        return true;
    }

    public static void removeBlur(View content, ImageView background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        content.setRenderEffect(null);
        if (background != null) {
            background.setRenderEffect(null);
        }
    }
}
