/*
 * A process-wide singleton keeps one int of bit flags; each setter sets or clears its own bit
 * through set, and snapshot returns the whole mask.
 */
package app.data.prefs;

/**
 * The kinds of data changed since the pages were last shown: privacy 1, page 2, search 4,
 * bookmarks 8.
 */
public class ChangeTracker {

    private static final ChangeTracker INSTANCE = new ChangeTracker();

    private int flags;

    public static ChangeTracker getInstance() {
        return INSTANCE;
    }

    private void set(int flag, boolean changed) {
        // Example: with flags 5, setSearchChanged(false) gives 5 & ~4 = 1.
        flags = changed ? flags | flag : flags & ~flag;
    }

    public void setPrivacyChanged(boolean changed) {
        set(1, changed);
    }

    public void setPageChanged(boolean changed) {
        set(2, changed);
    }

    public void setSearchChanged(boolean changed) {
        set(4, changed);
    }

    public void setBookmarksChanged(boolean changed) {
        set(8, changed);
    }

    public int snapshot() {
        return flags;
    }
}
