package lib.core.script.tools;

import android.content.Context;

import lib.core.data.scripts.model.ScriptInfo;
import lib.core.script.store.model.ParsedScript;
import lib.core.ui.dialog.DialogBuilder;
import mark.via.R;

/**
 * The dialogs about installing user scripts.
 */
public class ScriptDialogs {

    /**
     * Asks to install the script, or to update it when it is installed already: its name, version,
     * description and the pages it runs on. The caller adds the buttons. Null without a script.
     */
    public static DialogBuilder createInstallDialog(Context context, ParsedScript entry, ScriptInfo existing) {
        if (entry == null) {
            return null;
        }
        ParsedScript.Header header = entry.getHeader();
        StringBuilder message = new StringBuilder(header.name);
        if (header.version != null) {
            message.append(' ').append(header.version);
        }
        if (header.description != null) {
            message.append("\n\n").append(header.description);
        }
        for (String page : header.matches) {
            message.append('\n').append(page);
        }
        for (String page : header.includes) {
            message.append('\n').append(page);
        }
        return DialogBuilder.with(context)
                .setTitle(existing == null ? R.string.install_script : R.string.update_script)
                .setMessage(message.toString());
    }
}
