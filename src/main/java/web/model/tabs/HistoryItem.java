/*
 * Holds one address, set once and returned unchanged by getUrl.
 */
package web.model.tabs;

/**
 * An address for BrowserView.loadItem.
 */
public class HistoryItem {

    private final String url;

    public HistoryItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
