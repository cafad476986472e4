package app.data.prefs;

/**
 * Two display switches that are stored together (SettingsStore.setDisplayOptions).
 */
public class DisplayOptions {

    private boolean fullRefresh;
    private boolean autoRestore;

    public boolean isFullRefresh() {
        return fullRefresh;
    }

    public void setFullRefresh(boolean fullRefresh) {
        this.fullRefresh = fullRefresh;
    }

    /** Reopen the tabs that were open when the browser stopped. */
    public boolean isAutoRestore() {
        return autoRestore;
    }

    public void setAutoRestore(boolean autoRestore) {
        this.autoRestore = autoRestore;
    }
}
