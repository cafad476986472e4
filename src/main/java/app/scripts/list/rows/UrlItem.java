package app.scripts.list.rows;

import java.util.Objects;

/**
 * A URL pattern of a script: one of the script's own lines, or a pattern that the user added
 * (then it can be edited); for an include or an exclude.
 */
public class UrlItem {

    private final String url;
    private final boolean userAdded;
    private final boolean include;

    public UrlItem(String url, boolean userAdded, boolean include) {
        this.url = url;
        this.userAdded = userAdded;
        this.include = include;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUserAdded() {
        return userAdded;
    }

    public boolean isInclude() {
        return include;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UrlItem)) {
            return false;
        }
        UrlItem item = (UrlItem) o;
        return url.equals(item.url) && userAdded == item.userAdded && include == item.include;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, userAdded, include);
    }
}
