/*
 * Sets the inherited text editor up through its arguments, then sends the edited text from
 * "edit_text_result" to save. save parses the source, inserts or updates it through the shared
 * ScriptManager, and posts the id only when that succeeds.
 */
package app.scripts;

import android.os.Bundle;
import android.view.View;

import app.browser.SettingsHolder;
import app.settings.EditTextFragment;
import lib.common.android.util.MessageUtils;
import lib.core.script.store.ScriptManager;
import lib.core.script.store.model.ParsedScript;
import mark.via.R;

/**
 * A script's source in the text editor; id -1 writes a new script. Done parses and saves the
 * source and replies "script_result_v2" with the script's id.
 */
public class ScriptSettingsFragment extends EditTextFragment {

    public static Bundle createArgs(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    private final ScriptManager manager = SettingsHolder.getSharedSettings().getScriptManager();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The arguments are written before super.onViewCreated runs so they are in place then; an
        // unknown id gives a null script and no initial text.
        int id = args.getInt("id", -1);
        ScriptManager.Installed script = manager.getInstalled(id);
        args.putString("title", getString(R.string.title_script));
        args.putString("text", script == null ? null : script.script.getSource());
        args.putBoolean("code", true);
        super.onViewCreated(view, savedInstanceState);
        getParentFragmentManager().setFragmentResultListener("edit_text_result", this, (key, result) -> save(script, result.getString("text")));
    }

    private void save(ScriptManager.Installed installed, String source) {
        // An existing script passes its header's download URL to parse; a new one passes null.
        ParsedScript script = ParsedScript.parse(source, installed == null ? null : installed.script.getHeader().downloadUrl);
        // null means the source has no header that parse accepts, so nothing is saved.
        if (script == null) {
            MessageUtils.toast(requireContext(), R.string.script_no_header);
            return;
        }
        int id;
        if (installed == null) {
            id = manager.insert(script);
        } else {
            // -1 when the update fails, so no result is posted.
            id = manager.update(installed.id, script) ? installed.id : -1;
        }
        // Only a positive id counts as saved; an insert result of 0 or less posts nothing.
        if (id > 0) {
            Bundle result = new Bundle();
            result.putInt("id", id);
            getParentFragmentManager().setFragmentResult("script_result_v2", result);
        }
    }
}
