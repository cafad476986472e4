package kit.ui.core.util;

public class ThemeUtils {
}
