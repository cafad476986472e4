package kit.ui.widget.scroll;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView whose edge glow takes the theme's accent colour.
 */
public class ThemedScrollView extends ScrollView {

    public ThemedScrollView(Context context) {
        super(context);
        android.util.TypedValue accent = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            setEdgeEffectColor(accent.data);
        }
    }
}
