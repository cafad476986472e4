package app.data.prefs;

public class SettingsStore {
}
