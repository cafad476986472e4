package app.browser.data.model;

/**
 * A page to bookmark: its address and title.
 */
public class NewBookmark {

    public final String url;
    public final String title;

    public NewBookmark(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
