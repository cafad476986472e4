/*
 * Binds a BrowserTab to a handler; Factory makes one per BrowserView.
 */
package app.browser;

public interface BrowserTabHandler {

    void bindTab(BrowserTab tab);

    interface Factory {
        BrowserTabHandler create(BrowserView browserView);
    }
}
