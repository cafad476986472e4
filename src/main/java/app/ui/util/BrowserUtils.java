package app.ui.util;

public class BrowserUtils {
}
