package lib.ui.common.util;

public class ContextUtils {
}
