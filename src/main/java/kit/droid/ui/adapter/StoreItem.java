package kit.droid.ui.adapter;

/**
 * A row's place in its group: whether it starts the group, and the group's title.
 */
public class StoreItem {
    private boolean header;
    private final String title;

    public StoreItem(boolean header, String title) {
        this.header = header;
        this.title = title;
    }

    /** True for the first row of a group. */
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }
}
