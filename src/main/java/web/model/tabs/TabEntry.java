package web.model.tabs;

/**
 * One open tab as BrowserView lists it: its title and address.
 */
public class TabEntry {

    private final String title;
    private final String url;

    public TabEntry(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
