package app.browser.common.selection;

public class SelectionCallbacks {
}
