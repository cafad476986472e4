package toolkit.ui.lib.builder;

import android.view.View;

public class ViewBuilder<V extends View> {
}
