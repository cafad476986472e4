package lib.core.ui.rows;

import android.graphics.drawable.Drawable;

/**
 * A row with an icon and a title that starts an action of its type.
 */
public class ToggleRow {

    private final int type;
    private final String title;
    private final Drawable icon;

    public ToggleRow(int type, String title, Drawable icon) {
        this.type = type;
        this.title = title;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
