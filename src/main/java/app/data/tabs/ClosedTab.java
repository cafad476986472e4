package app.data.tabs;

/**
 * A tab the user closed: its address and title, and when it was closed.
 */
public class ClosedTab {
    private final String id;
    private final String url;
    private final String title;
    private final long closedAt;

    public ClosedTab(String id, String url, String title, long closedAt) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.closedAt = closedAt;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getClosedAt() {
        return closedAt;
    }
}
