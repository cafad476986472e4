package app.data.prefs;

/**
 * A BrowserPresenter dependency; nothing calls a member of it.
 */
public class PreferenceStore {
}
