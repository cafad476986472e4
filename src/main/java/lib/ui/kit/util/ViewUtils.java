package lib.ui.kit.util;

public class ViewUtils {
}
