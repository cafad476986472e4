package lib.settings;

import android.content.SharedPreferences;

import app.core.AppServices;
import lib.core.script.store.ScriptManager;

/**
 * The shared settings that the browser's views read, from the one settings file.
 */
public class Settings {

    /** The settings file itself. */
    public SharedPreferences getPreferences() {
        return AppServices.preferences();
    }

    /** The installed user scripts. */
    public ScriptManager getScriptManager() {
        return AppServices.scriptManager();
    }

    /** -1 when unset. */
    public int getWindowBackgroundColor() {
        return AppServices.preferences().getInt("window_background_color", -1);
    }
}
