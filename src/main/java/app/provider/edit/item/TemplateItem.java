package app.provider.edit.item;

/**
 * A placeholder that a suggestion's content can use, with what it stands for.
 */
public class TemplateItem {

    private final String placeholder;
    private final String description;

    public TemplateItem(String placeholder, String description) {
        this.placeholder = placeholder;
        this.description = description;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getDescription() {
        return description;
    }
}
