/*
 * Creates one shared holder lazily on the first getInstance call; the holder stores no settings,
 * and every getSettings call asks AppServices.settings().
 */
package app.browser;

import app.core.AppServices;
import lib.settings.Settings;

public class SettingsHolder {
    public static SettingsHolder instance;

    public static SettingsHolder getInstance() {
        if (instance == null) {
            instance = new SettingsHolder();
        }
        return instance;
    }

    public static Settings getSharedSettings() {
        return getInstance().getSettings();
    }

    public final Settings getSettings() {
        return AppServices.settings();
    }
}
