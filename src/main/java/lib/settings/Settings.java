package lib.settings;

import app.core.AppServices;

/**
 * The shared settings that the browser's views read, from the one settings file.
 */
public class Settings {

    /** The settings file itself. */
    public android.content.SharedPreferences getPreferences() {
        return AppServices.preferences();
    }

    /** The installed user scripts. */
    public lib.core.script.store.ScriptManager getScriptManager() {
        return AppServices.scriptManager();
    }

    /** -1 when unset. */
    public int getWindowBackgroundColor() {
        return AppServices.preferences().getInt("window_background_color", -1);
    }
}
