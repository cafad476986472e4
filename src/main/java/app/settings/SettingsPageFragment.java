package app.settings;

import app.main.common.fragment.ToolbarFragment;
import app.main.common.util.TitleUtils;
import lib.ui.kit.widget.OptionBar;
import mark.via.R;

/**
 * A settings page that the settings list opens; it shows its title alone.
 */
public class SettingsPageFragment extends ToolbarFragment {

    @Override
    public void onCreateToolbar(OptionBar toolbar) {
        super.onCreateToolbar(toolbar);
        TitleUtils.setTitle(toolbar, R.string.general);
    }
}
