package app.core.data.sites;

/**
 * A saved site: its group (the site's host), the user name and the secret (password).
 */
public class SiteItem {

    private final String id;
    private final String group;
    private final String name;
    private final String secret;

    public SiteItem(String id, String group, String name, String secret) {
        this.id = id;
        this.group = group == null ? "" : group;
        this.name = name;
        this.secret = secret;
    }

    public String getId() {
        return id;
    }

    /** Never null. */
    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getSecret() {
        return secret;
    }
}
