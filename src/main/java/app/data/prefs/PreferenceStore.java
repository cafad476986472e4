package app.data.prefs;

/**
 * A BrowserPresenter dependency; nothing calls a member of it yet.
 */
public class PreferenceStore {
}
