package ui.kit.view.option;

/**
 * A settings row: its id, title, an optional summary and, for a switch row, its checked state.
 */
public class OptionItem {

    private final int id;
    private final String title;
    private String summary;
    private final boolean checkable;
    private boolean checked;

    public OptionItem(int id, String title) {
        this(id, title, null);
    }

    public OptionItem(int id, String title, String summary) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.checkable = false;
    }

    public OptionItem(int id, String title, String summary, boolean checked) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.checkable = true;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Flips the checked state and returns the new one. */
    public boolean toggle() {
        checked = !checked;
        return checked;
    }
}
