package app.settings.store;

/**
 * The user-script settings: the switch that turns every script on or off.
 */
public class ScriptPrefs {

    private boolean enabled;

    public ScriptPrefs(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
