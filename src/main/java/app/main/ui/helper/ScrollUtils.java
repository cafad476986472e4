package app.main.ui.helper;

public class ScrollUtils {
}
