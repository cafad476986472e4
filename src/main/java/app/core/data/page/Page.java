package app.core.data.page;

/**
 * A stored page: a markdown body, and the text it answers as a quote.
 */
public class Page {

    private final String id;
    private final String body;
    private final String quote;

    public Page(String id, String body, String quote) {
        this.id = id;
        this.body = body;
        this.quote = quote;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getQuote() {
        return quote;
    }
}
