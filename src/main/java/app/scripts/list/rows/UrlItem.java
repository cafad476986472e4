package app.scripts.list.rows;

import java.util.Objects;

/**
 * A URL pattern of a script: one of the script's own lines, or a pattern that the user added
 * (then it can be edited); checked for an include, unchecked for an exclude.
 */
public class UrlItem {

    private final String url;
    private final boolean pattern;
    private final boolean checked;

    public UrlItem(String url, boolean pattern, boolean checked) {
        this.url = url;
        this.pattern = pattern;
        this.checked = checked;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPattern() {
        return pattern;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UrlItem)) {
            return false;
        }
        UrlItem item = (UrlItem) o;
        return url.equals(item.url) && pattern == item.pattern && checked == item.checked;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, pattern, checked);
    }
}
