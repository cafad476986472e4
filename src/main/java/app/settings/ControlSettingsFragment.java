package app.settings;

import app.main.common.fragment.ToolbarFragment;
import app.main.common.util.SnackbarUtils;
import lib.ui.kit.widget.OptionBar;
import mark.via.R;

/**
 * A settings page that the settings list opens; it shows its title alone.
 */
public class ControlSettingsFragment extends ToolbarFragment {

    @Override
    public void onCreateToolbar(OptionBar toolbar) {
        super.onCreateToolbar(toolbar);
        SnackbarUtils.setTitle(toolbar, R.string.controls);
    }
}
