/*
 * Holds one bookmark folder as an immutable value, linked to its parent through parentId, so
 * folders form a tree under ROOT.
 */
package app.browser.data.bookmark;

/**
 * A bookmark folder. The root folder has the empty id.
 */
public class FolderEntry {

    public static final String ROOT = "";

    private final String id;
    private final String parentId;
    private final String name;

    public FolderEntry(String id, String parentId, String name) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
    }

    /**
     * Treats null and ROOT alike, so a missing id counts as the top level.
     */
    public static boolean isRoot(String id) {
        return id == null || id.isEmpty();
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }
}
