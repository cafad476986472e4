package app.provider.edit.item;

/**
 * A text handed to the suggestion sheet, which fills a suggestion's {{input}}.
 */
public class Attachment {

    private final String text;

    public Attachment(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
