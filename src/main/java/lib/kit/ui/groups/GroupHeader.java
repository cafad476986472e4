/*
 * Holds the title text that GroupHeaderBinder shows for one list section.
 */
package lib.kit.ui.groups;

/**
 * A section header row.
 */
public class GroupHeader {

    private final String title;

    public GroupHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
