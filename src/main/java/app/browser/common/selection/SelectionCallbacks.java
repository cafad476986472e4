package app.browser.common.selection;

/**
 * The selection a {@link SwipeSelectionHelper} reads and changes, by row position.
 */
public interface SelectionCallbacks {

    boolean isItemSelected(int position);

    void setItemSelected(int position, boolean selected);

    boolean isItemSelectable(int position);
}
