package app.data.prefs;

public class DisplayOptions {
}
