package app.scripts.list.rows;

import java.util.Objects;

/**
 * A @require or @resource file of a script: its URL, where it is kept, and whether it was there
 * when last looked at.
 */
public class FileItem {

    private final String url;
    private final String path;
    private boolean present;

    public FileItem(String url, String path, boolean present) {
        this.url = url;
        this.path = path;
        this.present = present;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileItem)) {
            return false;
        }
        FileItem item = (FileItem) o;
        return url.equals(item.url) && Objects.equals(path, item.path) && present == item.present;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, path, present);
    }
}
