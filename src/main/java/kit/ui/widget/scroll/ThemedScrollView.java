package kit.ui.widget.scroll;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ScrollView;

/**
 * A ScrollView whose edge glow takes the theme's accent colour.
 */
public class ThemedScrollView extends ScrollView {

    public ThemedScrollView(Context context) {
        super(context);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            setEdgeEffectColor(accent.data);
        }
    }
}
