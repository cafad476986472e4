package app.data.prefs;

public class ChangeTracker {
}
