package lib.core.ui.util;

public class IoUtils {
}
