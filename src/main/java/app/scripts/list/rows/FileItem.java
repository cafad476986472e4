package app.scripts.list.rows;

import java.util.Objects;

/**
 * A @require or @resource file of a script: its URL (the id), where it is kept, and whether it was
 * there when last looked at (expanded).
 */
public class FileItem {

    private final String id;
    private final String path;
    private boolean expanded;

    public FileItem(String id, String path, boolean expanded) {
        this.id = id;
        this.path = path;
        this.expanded = expanded;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileItem)) {
            return false;
        }
        FileItem item = (FileItem) o;
        return id.equals(item.id) && Objects.equals(path, item.path) && expanded == item.expanded;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, path, expanded);
    }
}
