package lib.core.data.scripts.model;

import lib.core.script.store.model.ParsedScript;

/**
 * An installed user script as the lists show it: its header fields, its switch and whether a
 * file that it needs is missing.
 */
public class ScriptInfo {

    private final int id;
    private final ParsedScript.Header header;
    private boolean enabled;
    private final long created;
    private final long modified;
    private boolean missing;

    public ScriptInfo(int id, ParsedScript.Header header, boolean enabled, long created, long modified) {
        this.id = id;
        this.header = header;
        this.enabled = enabled;
        this.created = created;
        this.modified = modified;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return header.name;
    }

    public String getDescription() {
        return header.description;
    }

    public String getAuthor() {
        return header.author;
    }

    public String getHomepage() {
        return header.homepage;
    }

    public String getLicense() {
        return header.license;
    }

    public String getDownloadUrl() {
        return header.downloadUrl;
    }

    public long getCreated() {
        return created;
    }

    public long getModified() {
        return modified;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** True when a @require or @resource file is missing. */
    public boolean isMissing() {
        return missing;
    }

    public void setMissing(boolean missing) {
        this.missing = missing;
    }
}
