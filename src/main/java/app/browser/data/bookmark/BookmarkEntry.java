/*
 * Holds one bookmark as an immutable value; every field is set once in the constructor and is only
 * read afterwards through its getter.
 */
package app.browser.data.bookmark;

/**
 * A bookmark: a title and an address in a folder.
 */
public class BookmarkEntry {

    private final String id;
    /**
     * Matches a FolderEntry id; FolderSelectDialog compares it with the picked folder to decide
     * whether to move the bookmark.
     */
    private final String folderId;
    private final String title;
    private final String url;

    public BookmarkEntry(String id, String folderId, String title, String url) {
        this.id = id;
        this.folderId = folderId;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
