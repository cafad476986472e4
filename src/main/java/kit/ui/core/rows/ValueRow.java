/*
 * Holds the immutable data of one value row: an id, a title and an optional value shown beneath
 * it.
 */
package kit.ui.core.rows;

import java.util.Objects;

/**
 * A tappable row with a title and its current value (or a subtitle).
 */
public class ValueRow {

    private final int id;
    private final String title;
    private final String value;

    public ValueRow(int id, String title) {
        // The value stays null, so the row shows only its title.
        this(id, title, null);
    }

    public ValueRow(int id, String title, String value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the id, title and value all match, null values included.
        if (!(o instanceof ValueRow)) {
            return false;
        }
        ValueRow row = (ValueRow) o;
        return id == row.id && Objects.equals(title, row.title) && Objects.equals(value, row.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, value);
    }
}
