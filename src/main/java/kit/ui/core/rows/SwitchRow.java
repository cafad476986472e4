/*
 * Holds the immutable data of one switch row: an id, a title, an optional summary and the checked
 * state.
 */
package kit.ui.core.rows;

import java.util.Objects;

/**
 * A row with a title, an optional summary and a switch.
 */
public class SwitchRow {

    private final int id;
    private final String title;
    private final String summary;
    private final boolean checked;

    public SwitchRow(int id, String title, boolean checked) {
        // Leaves the summary null, which RowViews.setSummary turns into a hidden summary line.
        this(id, title, null, checked);
    }

    public SwitchRow(int id, String title, String summary, boolean checked) {
        this.id = id;
        this.title = title;
        this.summary = summary;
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

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean equals(Object o) {
        // Two rows are equal only when the id, checked state, title and summary all match;
        // Objects.equals treats two nulls as equal.
        if (!(o instanceof SwitchRow)) {
            return false;
        }
        SwitchRow row = (SwitchRow) o;
        return id == row.id && checked == row.checked && Objects.equals(title, row.title)
                && Objects.equals(summary, row.summary);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal rows hash alike.
        return Objects.hash(id, title, summary, checked);
    }
}
