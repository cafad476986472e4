package app.ui.bars;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows the window background image behind the page.
 */
public class BackgroundImageView extends ImageView {

    public BackgroundImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    /** Redraws after the drawable changed its image. */
    public void refresh() {
        if (getDrawable() != null) {
            getDrawable().invalidateSelf();
        }
        invalidate();
    }
}
