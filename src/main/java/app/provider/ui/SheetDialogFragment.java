package app.provider.ui;

import android.os.Bundle;

import app.ui.BaseDialogFragment;

/**
 * A sheet shown as a dialog in the style that {@link #getDialogStyle()} gives. Subclasses set it
 * up in onCreate and onResume, after calling super.
 */
public class SheetDialogFragment extends BaseDialogFragment {

    public int getDialogStyle() {
        return STYLE_NORMAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(getDialogStyle(), 0);
    }
}
