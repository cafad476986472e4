package lib.core.ui.util;

public class StringUtils {
}
